/*
 * Holds BanTransactionsViewModel's fully qualified name as the lazy key string for the KeyModule's
 * key-set binding.
 */
package com.telvinix.mitpv.nextpay.fragments.transactions;

public final class BanTransactionsViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static BanTransactionsViewModel keepFieldType;

  public static String lazyClassKeyName = "com.telvinix.mitpv.nextpay.fragments.transactions.BanTransactionsViewModel";
}
