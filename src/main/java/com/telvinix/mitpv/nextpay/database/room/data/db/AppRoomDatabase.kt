/*
 * Provides one process-wide Room database for the ban transaction table, built lazily on first
 * request. getDatabase reads the volatile INSTANCE, then rechecks it inside a lock so that
 * concurrent callers share a single build.
 */
package com.telvinix.mitpv.nextpay.database.room.data.db

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import com.telvinix.mitpv.nextpay.database.room.data.db.dao.BanTransactionDao
import com.telvinix.mitpv.nextpay.database.room.data.db.entities.BanTransactionEntity

/**
 * Room database holding the ban transactions.
 */
@Database(
    entities = [BanTransactionEntity::class],
    version = 1,
    exportSchema = false
)
abstract class AppRoomDatabase : RoomDatabase() {

    abstract val banTransactionsDao: BanTransactionDao

    companion object {

        @Volatile
        private var INSTANCE: AppRoomDatabase? = null

        // Double-checked lazy singleton
        internal fun getDatabase(context: Context): AppRoomDatabase {

            return INSTANCE ?: synchronized(this) {

                INSTANCE ?: build(context).also { INSTANCE = it }

            }

        }

        /**
         * When the stored schema version has no migration, Room drops and recreates the tables, so
         * saved ban transactions are lost rather than migrated.
         */
        private fun build(context: Context): AppRoomDatabase =
            Room.databaseBuilder(context, AppRoomDatabase::class.java, "NextPayRoom")
                .fallbackToDestructiveMigration()
                .build()
    }

}
