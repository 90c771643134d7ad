/*
 * Dagger module that supplies the Room database as an app-wide singleton and hands out the ban
 * transaction DAO taken from it.
 */
package com.telvinix.mitpv.nextpay.database.room.di

import android.app.Application
import com.telvinix.mitpv.nextpay.database.room.data.db.AppRoomDatabase
import com.telvinix.mitpv.nextpay.database.room.data.db.dao.BanTransactionDao
import dagger.Module
import dagger.Provides
import javax.inject.Singleton

@Module
class NpStorageModule {

    @Provides
    @Singleton
    fun provideRoomDB(application: Application): AppRoomDatabase = AppRoomDatabase.getDatabase(application)

    /**
     * This provider is unscoped, so each injection calls it again, but every DAO comes from the
     * same singleton database.
     */
    @Provides
    fun provideBanTransactionsDao(appDatabase: AppRoomDatabase): BanTransactionDao = appDatabase.banTransactionsDao

}
