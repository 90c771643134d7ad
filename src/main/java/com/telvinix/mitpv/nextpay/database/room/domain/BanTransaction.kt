/*
 * Defines the ban transaction record that is serialized to JSON and stored in a database row, and
 * maps the controller library's transaction data into it. Every text field defaults to an empty
 * string, and mitStatus is the only nullable one. Because it is a data class, equality compares
 * all seventeen properties, and Serializable lets the object be passed as a serialized value.
 */
package com.telvinix.mitpv.nextpay.database.room.domain

import com.google.gson.annotations.SerializedName
import java.io.Serializable
import mx.com.telvinix.mitcontroller.beans.BeanBanTransactionData
import mx.com.telvinix.mitcontroller.beans.MITError
import mx.com.telvinix.mitcontroller.enums.MITBanStatus

/**
 * Ban transaction, stored as JSON in the database.
 * @param mitStatus: transaction status
 * @param errorDesc: description of error
 */
data class BanTransaction(

    @SerializedName("accountNumber") var accountNumber: String = "",
    @SerializedName("requestDate") val requestDate: String = "",
    @SerializedName("requestTime") val requestTime: String = "",
    @SerializedName("name") val name: String = "",
    @SerializedName("amount") val amount: String = "",
    @SerializedName("date") val date: String = "",
    @SerializedName("time") val time: String = "",
    @SerializedName("response") val response: String = "",
    @SerializedName("user") val user: String = "",
    @SerializedName("reference") val reference: String = "",
    @SerializedName("type") val type: String = "",
    @SerializedName("lineOfBusiness") val lineOfBusiness: String = "",
    @SerializedName("referenceType") val referenceType: String = "",
    @SerializedName("email") val email: String = "",
    @SerializedName("promoter") val promoter: String = "",
    @SerializedName("mitStatus") val mitStatus: BanStatus? = null,
    @SerializedName("errorDesc") val errorDesc: String = ""
) : Serializable

/**
 * Copies each bean field and replaces a null value with an empty string. The optional error
 * supplies only errorDesc, so with no error, or an error whose description is null, errorDesc is
 * an empty string. For example, a bean with a null email and no error gives email "" and errorDesc
 * "". The status goes through toBanStatus below.
 */
fun BeanBanTransactionData.toBanTransaction(error: MITError? = null): BanTransaction =
    BanTransaction(
        accountNumber = this.accountNumber ?: "",
        requestDate = this.requestDate ?: "",
        requestTime = this.requestTime ?: "",
        name = this.name ?: "",
        amount = this.amount ?: "",
        date = this.date ?: "",
        time = this.time ?: "",
        response = this.response ?: "",
        user = this.user ?: "",
        reference = this.reference ?: "",
        type = this.type ?: "",
        lineOfBusiness = this.lineOfBusiness ?: "",
        referenceType = this.referenceType ?: "",
        email = this.email ?: "",
        promoter = this.promoter ?: "",
        mitStatus = this.mitStatus.toBanStatus(),
        errorDesc = error?.description ?: ""
    )

/**
 * Maps each of the four matching constants one to one. The else branch sends any other
 * MITBanStatus value to ERROR, so the result is never null.
 */
fun MITBanStatus.toBanStatus(): BanStatus = when(this) {
    MITBanStatus.PENDING -> BanStatus.PENDING
    MITBanStatus.APPROVED -> BanStatus.APPROVED
    MITBanStatus.DECLINED -> BanStatus.DECLINED
    MITBanStatus.ERROR -> BanStatus.ERROR
    else-> BanStatus.ERROR
}
