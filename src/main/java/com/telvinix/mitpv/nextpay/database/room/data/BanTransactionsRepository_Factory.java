/*
 * Builds BanTransactionsRepository instances for the injection graph. get pulls a
 * BanTransactionDao from the stored provider on every call and passes it to newInstance. create
 * and newInstance let callers build the factory, or the repository, without going through get.
 */
package com.telvinix.mitpv.nextpay.database.room.data;

import com.telvinix.mitpv.nextpay.database.room.data.db.dao.BanTransactionDao;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class BanTransactionsRepository_Factory implements Factory<BanTransactionsRepository> {
  private final Provider<BanTransactionDao> banTransactionDaoProvider;

  public BanTransactionsRepository_Factory(
      Provider<BanTransactionDao> banTransactionDaoProvider) {
    this.banTransactionDaoProvider = banTransactionDaoProvider;
  }

  @Override
  public BanTransactionsRepository get() {
    // Each call builds a new repository, and any reuse must come from whatever wraps this factory.
    return newInstance(banTransactionDaoProvider.get());
  }

  public static BanTransactionsRepository_Factory create(
      Provider<BanTransactionDao> banTransactionDaoProvider) {
    return new BanTransactionsRepository_Factory(banTransactionDaoProvider);
  }

  public static BanTransactionsRepository newInstance(BanTransactionDao banTransactionDao) {
    return new BanTransactionsRepository(banTransactionDao);
  }
}
