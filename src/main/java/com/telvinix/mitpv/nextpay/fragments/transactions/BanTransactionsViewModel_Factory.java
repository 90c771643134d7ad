/*
 * Builds BanTransactionsViewModel objects for Dagger. Each get call takes a BanTransactionsUseCase
 * from the stored provider and passes it to the constructor, so it uses the same use case type as
 * SellViewModel.
 */
package com.telvinix.mitpv.nextpay.fragments.transactions;

import com.telvinix.mitpv.nextpay.database.room.domain.BanTransactionsUseCase;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class BanTransactionsViewModel_Factory implements Factory<BanTransactionsViewModel> {
  private final Provider<BanTransactionsUseCase> banTransactionsUseCaseProvider;

  public BanTransactionsViewModel_Factory(
      Provider<BanTransactionsUseCase> banTransactionsUseCaseProvider) {
    this.banTransactionsUseCaseProvider = banTransactionsUseCaseProvider;
  }

  @Override
  public BanTransactionsViewModel get() {
    return newInstance(banTransactionsUseCaseProvider.get());
  }

  public static BanTransactionsViewModel_Factory create(
      Provider<BanTransactionsUseCase> banTransactionsUseCaseProvider) {
    return new BanTransactionsViewModel_Factory(banTransactionsUseCaseProvider);
  }

  /**
   * Builds the view model straight from a use case. Both get and direct callers go through this
   * method, so construction stays in one place.
   */
  public static BanTransactionsViewModel newInstance(
      BanTransactionsUseCase banTransactionsUseCase) {
    return new BanTransactionsViewModel(banTransactionsUseCase);
  }
}
