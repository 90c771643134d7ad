/*
 * Stores and reads ban-transaction strings through BanTransactionDao, mapping entities to the
 * domain BanTransaction type on read. saveBanTransactions replaces the whole stored set: it
 * deletes first, then inserts one row per string in list order. saveBanTransaction appends a
 * single row and returns the DAO's insert result unchanged.
 */
package com.telvinix.mitpv.nextpay.database.room.data

import com.telvinix.mitpv.nextpay.database.room.data.db.dao.BanTransactionDao
import com.telvinix.mitpv.nextpay.database.room.data.db.entities.BanTransactionEntity
import com.telvinix.mitpv.nextpay.database.room.data.db.entities.toBanTransaction
import com.telvinix.mitpv.nextpay.database.room.domain.BanTransaction

import javax.inject.Inject

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class BanTransactionsRepository @Inject constructor(private val banTransactionDao: BanTransactionDao) {
    /**
     * Reads switch to the IO dispatcher; an empty table yields a new empty list rather than a
     * mapped one.
     */
    suspend fun getBanTransactions(): List<BanTransaction> = withContext(Dispatchers.IO) {
        banTransactionDao.getBanTransactions().run {
            if (this.isNotEmpty()) {
                this.map { it.toBanTransaction() }
            } else {
                listOf()
            }
        }
    }

    suspend fun saveBanTransactions(banTransactions: List<String>) {
        // Saves run on the caller's context, unlike reads. The delete and the inserts are separate
        // DAO calls, so an exception partway leaves the old rows gone and only the earlier strings
        // stored.
        banTransactionDao.deleteBanTransactions()
        banTransactions.forEach { hex ->
            banTransactionDao.insertBanTransaction(BanTransactionEntity(transaction = hex))
        }
    }

    suspend fun saveBanTransaction(banTransaction: String): Long {
        return banTransactionDao.insertBanTransaction(
            BanTransactionEntity(
                transaction = banTransaction
            )
        )
    }

    suspend fun deleteBanTransactions() = banTransactionDao.deleteBanTransactions()
}
