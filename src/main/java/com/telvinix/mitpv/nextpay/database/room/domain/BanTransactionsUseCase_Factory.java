/*
 * Builds BanTransactionsUseCase instances for the injection graph. get takes a
 * BanTransactionsRepository from the stored provider and passes it to newInstance, the one place
 * here that calls the use case's constructor.
 */
package com.telvinix.mitpv.nextpay.database.room.domain;

import com.telvinix.mitpv.nextpay.database.room.data.BanTransactionsRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class BanTransactionsUseCase_Factory implements Factory<BanTransactionsUseCase> {
  private final Provider<BanTransactionsRepository> banTransactionsRepositoryProvider;

  public BanTransactionsUseCase_Factory(
      Provider<BanTransactionsRepository> banTransactionsRepositoryProvider) {
    this.banTransactionsRepositoryProvider = banTransactionsRepositoryProvider;
  }

  @Override
  public BanTransactionsUseCase get() {
    // The repository is fetched on every get, so each use case may receive a fresh repository,
    // depending on that provider.
    return newInstance(banTransactionsRepositoryProvider.get());
  }

  public static BanTransactionsUseCase_Factory create(
      Provider<BanTransactionsRepository> banTransactionsRepositoryProvider) {
    return new BanTransactionsUseCase_Factory(banTransactionsRepositoryProvider);
  }

  public static BanTransactionsUseCase newInstance(
      BanTransactionsRepository banTransactionsRepository) {
    // Hands the repository straight to the constructor with no null check here.
    return new BanTransactionsUseCase(banTransactionsRepository);
  }
}
