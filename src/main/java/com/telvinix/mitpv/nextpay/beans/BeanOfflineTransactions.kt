package com.telvinix.mitpv.nextpay.beans

import com.raizlabs.android.dbflow.annotation.Column
import com.raizlabs.android.dbflow.annotation.PrimaryKey
import com.raizlabs.android.dbflow.annotation.Table
import com.raizlabs.android.dbflow.structure.BaseModel
import com.telvinix.mitpv.nextpay.database.AppDatabase

/**
 * An offline or scheduled sale as listed to the user, in the `offline` table keyed by id; stOffline
 * tells which list it belongs to.
 */
@Table(database = AppDatabase::class, name = "offline")
class BeanOfflineTransactions : BaseModel() {

    @PrimaryKey
    @Column
    var id: String? = null

    @Column
    var card: String? = null

    @Column
    var amount: String? = null

    @Column
    var reference: String? = null

    @Column
    var date: String? = null

    @Column
    var status: String? = null

    @Column
    var intents: String? = null

    @Column
    var stOffline: String? = null

    override fun toString(): String {
        return "BeanOfflineTransactions(id=$id, card=$card, amount=$amount, reference=$reference, date=$date, status=$status, intents=$intents, stOffline=$stOffline)"
    }
}
