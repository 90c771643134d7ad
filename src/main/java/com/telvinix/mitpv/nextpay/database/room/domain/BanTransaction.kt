package com.telvinix.mitpv.nextpay.database.room.domain

import com.google.gson.annotations.SerializedName
import java.io.Serializable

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
