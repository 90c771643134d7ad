package com.telvinix.mitpv.nextpay.beans

import com.raizlabs.android.dbflow.annotation.Column
import com.raizlabs.android.dbflow.annotation.PrimaryKey
import com.raizlabs.android.dbflow.annotation.Table
import com.raizlabs.android.dbflow.structure.BaseModel
import com.telvinix.mitpv.nextpay.database.AppDatabase

/**
 * A business line from the login, stored in the `lines` table keyed by id.
 */
@Table(database = AppDatabase::class, name = "lines")
class BeanLines : BaseModel() {

    @PrimaryKey
    @Column
    var id: String? = null

    @Column
    var description: String? = null
}
