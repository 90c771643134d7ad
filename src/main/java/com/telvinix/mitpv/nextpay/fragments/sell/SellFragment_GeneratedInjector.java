/*
 * Declares the Hilt hook that injects dependencies into a SellFragment.
 */
package com.telvinix.mitpv.nextpay.fragments.sell;

public interface SellFragment_GeneratedInjector {
  void injectSellFragment(SellFragment fragment);
}
