/*
 * Holds BanTransactionsViewModel's fully qualified name as the lazy key string for the
 * BindsModule's ViewModel map binding.
 */
package com.telvinix.mitpv.nextpay.fragments.transactions;

public final class BanTransactionsViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static BanTransactionsViewModel keepFieldType;

  public static String lazyClassKeyName = "com.telvinix.mitpv.nextpay.fragments.transactions.BanTransactionsViewModel";
}
