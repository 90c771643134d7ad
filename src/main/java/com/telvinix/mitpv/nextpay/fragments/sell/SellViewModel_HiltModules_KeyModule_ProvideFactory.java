/*
 * Supplies KeyModule's true marker as a Dagger factory. The create method returns one shared
 * instance, built on first use through the holder class, and get delegates to the module's
 * provide.
 */
package com.telvinix.mitpv.nextpay.fragments.sell;

import dagger.internal.Factory;

public final class SellViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static SellViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return SellViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    static final SellViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new SellViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
