package com.telvinix.mitpv.nextpay.beans

import com.raizlabs.android.dbflow.annotation.Column
import com.raizlabs.android.dbflow.annotation.PrimaryKey
import com.raizlabs.android.dbflow.annotation.Table
import com.raizlabs.android.dbflow.structure.BaseModel
import com.telvinix.mitpv.nextpay.database.AppDatabase

/**
 * The encrypted XML of an offline or scheduled sale, kept in the `local` table until it is sent;
 * its id is the one of the matching BeanOfflineTransactions row.
 */
@Table(database = AppDatabase::class, name = "local")
class BeanLocalTransactions : BaseModel() {

    @PrimaryKey
    @Column
    var id: String? = null

    @Column
    var xml: String? = null

    override fun toString(): String {
        return "BeanLocalTransactions(id=$id, xml=$xml)"
    }
}
