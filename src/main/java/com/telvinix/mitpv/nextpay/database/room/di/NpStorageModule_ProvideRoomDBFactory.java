/*
 * Supplies AppRoomDatabase to the injection graph. get takes the Application from its provider and
 * passes it, with the module, to the static provideRoomDB, which calls
 * NpStorageModule.provideRoomDB.
 */
package com.telvinix.mitpv.nextpay.database.room.di;

import android.app.Application;

import com.telvinix.mitpv.nextpay.database.room.data.db.AppRoomDatabase;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class NpStorageModule_ProvideRoomDBFactory implements Factory<AppRoomDatabase> {
  private final NpStorageModule module;

  private final Provider<Application> applicationProvider;

  public NpStorageModule_ProvideRoomDBFactory(NpStorageModule module,
      Provider<Application> applicationProvider) {
    this.module = module;
    this.applicationProvider = applicationProvider;
  }

  @Override
  public AppRoomDatabase get() {
    // Each call runs the module method again, so a single shared database must come from the scope
    // that wraps this factory.
    return provideRoomDB(module, applicationProvider.get());
  }

  public static NpStorageModule_ProvideRoomDBFactory create(NpStorageModule module,
      Provider<Application> applicationProvider) {
    return new NpStorageModule_ProvideRoomDBFactory(module, applicationProvider);
  }

  public static AppRoomDatabase provideRoomDB(NpStorageModule instance, Application application) {
    // Throws NullPointerException if the module returns null instead of a database.
    return Preconditions.checkNotNullFromProvides(instance.provideRoomDB(application));
  }
}
