package com.telvinix.mitpv.nextpay.database;

/**
 * not intended for direct use
 */
public interface DatabaseApplication_GeneratedInjector {
  /**
   * SingletonC implements this, so the root component injects the application object.
   */
  void injectDatabaseApplication(DatabaseApplication databaseApplication);
}
