/*
 * Stores and reads ban transactions through the repository: it turns each BanTransaction into a
 * Gson JSON string before saving, and it passes reads and deletes straight through.
 */
package com.telvinix.mitpv.nextpay.database.room.domain

import com.google.gson.Gson
import com.telvinix.mitpv.nextpay.database.room.data.BanTransactionsRepository
import javax.inject.Inject
import kotlin.coroutines.cancellation.CancellationException

class BanTransactionsUseCase @Inject constructor(private val banTransactionsRepository: BanTransactionsRepository) {

    suspend fun getBanTransactions(): List<BanTransaction> = banTransactionsRepository.getBanTransactions()

    /**
     * A list save reports any failure through onError and does not throw it, except for coroutine
     * cancellation. A single save (saveBanTransaction) lets errors reach the caller.
     */
    suspend fun saveBanTransactions(banTransactions: List<BanTransaction>, onError:(Exception) -> Unit) {
        try {
            val parsedBans = banTransactions.map { Gson().toJson(it) }
            banTransactionsRepository.saveBanTransactions(parsedBans)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            onError(e)
        }
    }

    suspend fun deleteBanTransactions(): Int = banTransactionsRepository.deleteBanTransactions()

    suspend fun saveBanTransaction(banTransaction: BanTransaction): Long = banTransactionsRepository.saveBanTransaction(
        Gson().toJson(banTransaction)
    )
}
