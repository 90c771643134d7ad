/*
 * Suspending Room operations on the ban transaction table: insert one row, read all rows, or
 * delete all rows, using SQL from ConstantsDao.
 */
package com.telvinix.mitpv.nextpay.database.room.data.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.telvinix.mitpv.nextpay.database.room.data.db.dao.ConstantsDao.DEL_BAN_TRNX
import com.telvinix.mitpv.nextpay.database.room.data.db.dao.ConstantsDao.GET_BAN_TRNX
import com.telvinix.mitpv.nextpay.database.room.data.db.entities.BanTransactionEntity

@Dao
interface BanTransactionDao {

    /**
     * If the primary key already exists, the row is skipped and Room returns -1 instead of the new
     * row id.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun insertBanTransaction(configurationEntity: BanTransactionEntity): Long

    @Query(GET_BAN_TRNX)
    suspend fun getBanTransactions(): List<BanTransactionEntity>

    @Query(DEL_BAN_TRNX)
    suspend fun deleteBanTransactions(): Int
}
