/*
 * Supplies BanTransactionDao to the injection graph by asking NpStorageModule for it. get fetches
 * the AppRoomDatabase from its provider and passes the module and database to the static
 * provideBanTransactionsDao, which calls the module's method. create and the static method let
 * callers build the factory, or the DAO, without an instance of this class.
 */
package com.telvinix.mitpv.nextpay.database.room.di;

import com.telvinix.mitpv.nextpay.database.room.data.db.AppRoomDatabase;
import com.telvinix.mitpv.nextpay.database.room.data.db.dao.BanTransactionDao;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class NpStorageModule_ProvideBanTransactionsDaoFactory implements Factory<BanTransactionDao> {
  private final NpStorageModule module;

  private final Provider<AppRoomDatabase> appDatabaseProvider;

  public NpStorageModule_ProvideBanTransactionsDaoFactory(NpStorageModule module,
      Provider<AppRoomDatabase> appDatabaseProvider) {
    this.module = module;
    this.appDatabaseProvider = appDatabaseProvider;
  }

  @Override
  public BanTransactionDao get() {
    // The database is fetched from its provider on every call, so whether it is the same instance
    // each time depends on that provider.
    return provideBanTransactionsDao(module, appDatabaseProvider.get());
  }

  public static NpStorageModule_ProvideBanTransactionsDaoFactory create(NpStorageModule module,
      Provider<AppRoomDatabase> appDatabaseProvider) {
    return new NpStorageModule_ProvideBanTransactionsDaoFactory(module, appDatabaseProvider);
  }

  public static BanTransactionDao provideBanTransactionsDao(NpStorageModule instance,
      AppRoomDatabase appDatabase) {
    // Throws NullPointerException if the module method returns null, so a null never reaches the
    // DAO's users.
    return Preconditions.checkNotNullFromProvides(instance.provideBanTransactionsDao(appDatabase));
  }
}
