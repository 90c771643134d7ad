/*
 * DBFlow model holding one user's credentials, merchant settings and feature flags, keyed by the
 * user name. isIncompleteData in BeanUserKt checks which of these fields are filled in.
 */
package com.telvinix.mitpv.nextpay.beans

import com.raizlabs.android.dbflow.annotation.Column
import com.raizlabs.android.dbflow.annotation.PrimaryKey
import com.raizlabs.android.dbflow.annotation.Table
import com.raizlabs.android.dbflow.structure.BaseModel
import com.telvinix.mitpv.nextpay.database.AppDatabase

/**
 * User configuration stored in AppDatabase, one row per user name.
 */
@Table(database = AppDatabase::class)
class BeanUser : BaseModel() {

    /**
     * A plain primary key without autoincrement, so the user name itself identifies the row and
     * must be set before saving.
     */
    @PrimaryKey
    @Column
    var user: String? = null

    @Column
    var password: String? = null

    @Column
    var pin: String? = null

    @Column
    var company: String? = null

    @Column
    var branch: String? = null

    @Column
    var urlConditions: String? = null

    @Column
    var email: String? = null

    @Column
    var publicKey: String? = null

    @Column
    var limitDate: String? = null

    /**
     * These three flags are false until set.
     */
    @Column
    var isCancel: kotlin.Boolean = false

    @Column
    var isSMS: kotlin.Boolean = false

    @Column
    var isPaymentLink: kotlin.Boolean = false

    @Column
    var currencyMoto: String? = null

    @Column
    var afiliacionesVMCMoto: String? = null

    @Column
    var afiliacionesAmexMoto: String? = null

    /**
     * Replaces password and pin with ****, while every other field, including email and publicKey,
     * is printed as stored.
     */
    override fun toString(): String {
        return "BeanUser(user=$user, password=****, pin=****, company=$company, branch=$branch, urlConditions=$urlConditions, " +
                "email=$email, publicKey=$publicKey, limitDate=$limitDate, isCancel=$isCancel, isSMS=$isSMS, isPaymentLink=$isPaymentLink," +
                " currencyMoto=$currencyMoto, afiliacionesVMCMoto=$afiliacionesVMCMoto, afiliacionesAmexMoto=$afiliacionesAmexMoto)"
    }
}
