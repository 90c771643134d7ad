/*
 * Holds SellViewModel's fully qualified name as the lazy key string for the BindsModule binding.
 */
package com.telvinix.mitpv.nextpay.fragments.sell;

public final class SellViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static SellViewModel keepFieldType;

  public static String lazyClassKeyName = "com.telvinix.mitpv.nextpay.fragments.sell.SellViewModel";
}
