package com.telvinix.mitpv.nextpay.beans

import com.raizlabs.android.dbflow.annotation.Column
import com.raizlabs.android.dbflow.annotation.PrimaryKey
import com.raizlabs.android.dbflow.annotation.Table
import com.raizlabs.android.dbflow.structure.BaseModel
import com.telvinix.mitpv.nextpay.database.AppDatabase

/**
 * A promotion from the login, stored in the `promotory` table keyed by id.
 */
@Table(database = AppDatabase::class, name = "promotory")
class BeanPromotory : BaseModel() {

    @PrimaryKey
    @Column
    var id: String? = null

    @Column
    var key: String? = null

    @Column
    var description: String? = null
}
