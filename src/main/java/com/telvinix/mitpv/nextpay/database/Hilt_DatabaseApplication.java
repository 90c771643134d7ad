/*
 * Holds the application-wide singleton component and injects the application into it exactly once.
 * The component is built only when the manager first asks its supplier, using this application as
 * the context module. onCreate injects before calling super.onCreate, so injected fields are
 * already set when the superclass's create logic runs.
 */
package com.telvinix.mitpv.nextpay.database;

import android.app.Application;

import androidx.annotation.CallSuper;

import dagger.hilt.android.internal.managers.ApplicationComponentManager;
import dagger.hilt.android.internal.managers.ComponentSupplier;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

/**
 * The base that Hilt's Gradle plugin would give DatabaseApplication: it holds the singleton
 * component and injects the application on create.
 */
public abstract class Hilt_DatabaseApplication extends Application implements GeneratedComponentManagerHolder {
  private boolean injected = false;

  /**
   * The supplier runs only on the manager's first request, so the builder is not invoked while the
   * field is initialised.
   */
  private final ApplicationComponentManager componentManager = new ApplicationComponentManager(new ComponentSupplier() {
    @Override
    public Object get() {
      return DaggerDatabaseApplication_HiltComponents_SingletonC.builder()
          .applicationContextModule(new ApplicationContextModule(Hilt_DatabaseApplication.this))
          .build();
    }
  });

  @Override
  public final ApplicationComponentManager componentManager() {
    return componentManager;
  }

  @Override
  public final Object generatedComponent() {
    return this.componentManager().generatedComponent();
  }

  @CallSuper
  @Override
  public void onCreate() {
    hiltInternalInject();
    super.onCreate();
  }

  protected void hiltInternalInject() {
    // Later calls see the flag and return at once, so repeated calls cannot inject twice.
    if (!injected) {
      injected = true;
      ((DatabaseApplication_GeneratedInjector) generatedComponent()).injectDatabaseApplication(UnsafeCasts.<DatabaseApplication>unsafeCast(this));
    }
  }
}
