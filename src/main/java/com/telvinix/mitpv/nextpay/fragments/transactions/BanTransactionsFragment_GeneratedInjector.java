/*
 * Declares the Hilt hook that injects dependencies into a BanTransactionsFragment.
 */
package com.telvinix.mitpv.nextpay.fragments.transactions;

public interface BanTransactionsFragment_GeneratedInjector {
  void injectBanTransactionsFragment(BanTransactionsFragment fragment);
}
