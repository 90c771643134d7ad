/*
 * Supplies KeyModule's true marker as a Dagger factory. The create method returns one shared
 * instance, built on first use through the nested holder class, and get delegates to the module's
 * static provide.
 */
package com.telvinix.mitpv.nextpay.fragments.transactions;

import dagger.internal.Factory;

public final class BanTransactionsViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static BanTransactionsViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return BanTransactionsViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    static final BanTransactionsViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new BanTransactionsViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
