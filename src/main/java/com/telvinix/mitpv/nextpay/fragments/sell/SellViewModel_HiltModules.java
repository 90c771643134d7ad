/*
 * Registers SellViewModel with Hilt's view-model lookup through two Dagger modules, each keyed by
 * the view model's class.
 */
package com.telvinix.mitpv.nextpay.fragments.sell;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class SellViewModel_HiltModules {
  private SellViewModel_HiltModules() {
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * The true value only marks that SellViewModel belongs in Hilt's key set.
     */
    @Provides
    @IntoMap
    @LazyClassKey(SellViewModel.class)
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
     * Places the injected SellViewModel into the ViewModel map under the same class key as the key
     * set.
     */
    @Binds
    @IntoMap
    @LazyClassKey(SellViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(SellViewModel vm);
  }
}
