/*
 * Registers BanTransactionsViewModel with Hilt's view-model lookup through two Dagger modules,
 * each keyed by the view model's class.
 */
package com.telvinix.mitpv.nextpay.fragments.transactions;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class BanTransactionsViewModel_HiltModules {
  private BanTransactionsViewModel_HiltModules() {
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * The true value only marks that BanTransactionsViewModel belongs in Hilt's key set, which
     * lists the view models Hilt can supply.
     */
    @Provides
    @IntoMap
    @LazyClassKey(BanTransactionsViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      return true;
    }
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * Places the injected BanTransactionsViewModel into the ViewModel map under the same class key
     * as the key set.
     */
    @Binds
    @IntoMap
    @LazyClassKey(BanTransactionsViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(BanTransactionsViewModel vm);
  }
}
