/*
 * Builds SellViewModel objects for Dagger. Each get call takes a BanTransactionsUseCase from the
 * stored provider and passes it to the constructor.
 */
package com.telvinix.mitpv.nextpay.fragments.sell;

import com.telvinix.mitpv.nextpay.database.room.domain.BanTransactionsUseCase;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class SellViewModel_Factory implements Factory<SellViewModel> {
  private final Provider<BanTransactionsUseCase> banTransactionsUseCaseProvider;

  public SellViewModel_Factory(Provider<BanTransactionsUseCase> banTransactionsUseCaseProvider) {
    this.banTransactionsUseCaseProvider = banTransactionsUseCaseProvider;
  }

  @Override
  public SellViewModel get() {
    return newInstance(banTransactionsUseCaseProvider.get());
  }

  public static SellViewModel_Factory create(
      Provider<BanTransactionsUseCase> banTransactionsUseCaseProvider) {
    return new SellViewModel_Factory(banTransactionsUseCaseProvider);
  }

  /**
   * Builds the view model straight from a use case. Both get and direct callers go through this
   * method, so construction stays in one place.
   */
  public static SellViewModel newInstance(BanTransactionsUseCase banTransactionsUseCase) {
    return new SellViewModel(banTransactionsUseCase);
  }
}
