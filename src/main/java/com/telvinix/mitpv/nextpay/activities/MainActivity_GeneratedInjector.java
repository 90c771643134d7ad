/*
 * Declares a single hook that takes a MainActivity instance and returns nothing.
 */
package com.telvinix.mitpv.nextpay.activities;

public interface MainActivity_GeneratedInjector {
  void injectMainActivity(MainActivity mainActivity);
}
