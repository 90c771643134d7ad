@file:JvmName("BanTransactionEntityKt")

package com.telvinix.mitpv.nextpay.database.room.data.db.entities

import com.google.gson.Gson
import com.telvinix.mitpv.nextpay.database.room.domain.BanTransaction

/**
 * convert ban transaction from Json to BanTransaction object
 */
fun BanTransactionEntity.toBanTransaction(): BanTransaction {
    val gson = Gson()
    // Fields absent from the JSON keep their defaults; an unknown mitStatus name reads as null.
    return gson.fromJson(this.transaction, BanTransaction::class.java)
}
