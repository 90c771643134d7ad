/*
 * Declares the Dagger component tree that Hilt uses for this application: a singleton root, a
 * retained-activity level below it, then activity, fragment and view levels, plus separate
 * view-model and service branches. A parent reaches each child only through a builder module that
 * lists the child as a subcomponent and binds its Builder to Hilt's matching builder interface.
 * The injector interfaces each component implements decide where the application, MainActivity and
 * the two fragments get their fields injected. NpStorageModule is installed only at the root, so
 * its bindings are inherited by every component below it.
 */
package com.telvinix.mitpv.nextpay.database;

import com.telvinix.mitpv.nextpay.activities.MainActivity_GeneratedInjector;
import com.telvinix.mitpv.nextpay.database.room.di.NpStorageModule;
import com.telvinix.mitpv.nextpay.fragments.sell.SellFragment_GeneratedInjector;
import com.telvinix.mitpv.nextpay.fragments.sell.SellViewModel_HiltModules;
import com.telvinix.mitpv.nextpay.fragments.transactions.BanTransactionsFragment_GeneratedInjector;
import com.telvinix.mitpv.nextpay.fragments.transactions.BanTransactionsViewModel_HiltModules;

import dagger.Binds;
import dagger.Component;
import dagger.Module;
import dagger.Subcomponent;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.android.components.ServiceComponent;
import dagger.hilt.android.components.ViewComponent;
import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.components.ViewWithFragmentComponent;
import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.android.flags.HiltWrapper_FragmentGetContextFix_FragmentGetContextFixModule;
import dagger.hilt.android.internal.builders.ActivityComponentBuilder;
import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder;
import dagger.hilt.android.internal.builders.FragmentComponentBuilder;
import dagger.hilt.android.internal.builders.ServiceComponentBuilder;
import dagger.hilt.android.internal.builders.ViewComponentBuilder;
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder;
import dagger.hilt.android.internal.builders.ViewWithFragmentComponentBuilder;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.lifecycle.HiltViewModelFactory;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_DefaultViewModelFactories_ActivityModule;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_HiltViewModelFactory_ViewModelModule;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_LifecycleModule;
import dagger.hilt.android.internal.managers.HiltWrapper_SavedStateHandleModule;
import dagger.hilt.android.internal.managers.ServiceComponentManager;
import dagger.hilt.android.internal.managers.ViewComponentManager;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.android.internal.modules.HiltWrapper_ActivityModule;
import dagger.hilt.android.scopes.ActivityRetainedScoped;
import dagger.hilt.android.scopes.ActivityScoped;
import dagger.hilt.android.scopes.FragmentScoped;
import dagger.hilt.android.scopes.ServiceScoped;
import dagger.hilt.android.scopes.ViewModelScoped;
import dagger.hilt.android.scopes.ViewScoped;
import dagger.hilt.components.SingletonComponent;
import dagger.hilt.internal.GeneratedComponent;

import javax.inject.Singleton;

/**
 * not intended for direct use
 */
public final class DatabaseApplication_HiltComponents {
  /**
   * The private constructor keeps the outer class from being instantiated; it only groups the
   * nested component types and modules.
   */
  private DatabaseApplication_HiltComponents() {
  }

  @ViewScoped
  @Subcomponent
  public abstract static class ViewWithFragmentC implements ViewWithFragmentComponent, GeneratedComponent {
    /**
     * Typed to Hilt's ViewWithFragmentComponentBuilder so ViewWithFragmentCBuilderModule can bind
     * it under that generic type.
     */
    @Subcomponent.Builder
    interface Builder extends ViewWithFragmentComponentBuilder {
    }
  }

  /**
   * Built once per fragment from ActivityC. Implementing SellFragment_GeneratedInjector and
   * BanTransactionsFragment_GeneratedInjector puts the inject methods for both fragments here.
   * FragmentEntryPoint gives them view-model factories, and
   * ViewWithFragmentComponentBuilderEntryPoint lets views inside a fragment obtain a
   * ViewWithFragmentC builder.
   */
  @FragmentScoped
  @Subcomponent(
      modules = {
          DatabaseApplication_HiltComponents.ViewWithFragmentCBuilderModule.class
      }
  )
  public abstract static class FragmentC implements SellFragment_GeneratedInjector, BanTransactionsFragment_GeneratedInjector, FragmentComponent, DefaultViewModelFactories.FragmentEntryPoint, ViewComponentManager.ViewWithFragmentComponentBuilderEntryPoint, GeneratedComponent {
    @Subcomponent.Builder
    interface Builder extends FragmentComponentBuilder {
    }
  }

  /**
   * Child of ActivityC through ViewCBuilderModule, for views bound to an activity rather than a
   * fragment; it has no modules of its own.
   */
  @ViewScoped
  @Subcomponent
  public abstract static class ViewC implements ViewComponent, GeneratedComponent {
    @Subcomponent.Builder
    interface Builder extends ViewComponentBuilder {
    }
  }

  /**
   * Built per view model from ActivityRetainedC. Each view model's BindsModule is installed here,
   * where the instance is created, while its KeyModule sits one level up in ActivityRetainedC.
   * HiltViewModelFactory uses that key set to tell which view models it must build through this
   * component.
   */
  @ViewModelScoped
  @Subcomponent(
      modules = {
          BanTransactionsViewModel_HiltModules.BindsModule.class,
          HiltWrapper_HiltViewModelFactory_ViewModelModule.class,
          SellViewModel_HiltModules.BindsModule.class
      }
  )
  public abstract static class ViewModelC implements ViewModelComponent, HiltViewModelFactory.ViewModelFactoriesEntryPoint, GeneratedComponent {
    @Subcomponent.Builder
    interface Builder extends ViewModelComponentBuilder {
    }
  }

  /**
   * Built per activity from ActivityRetainedC; holds MainActivity's inject method and parents both
   * FragmentC and ViewC through the two builder modules it installs.
   */
  @ActivityScoped
  @Subcomponent(
      modules = {
          DatabaseApplication_HiltComponents.FragmentCBuilderModule.class,
          DatabaseApplication_HiltComponents.ViewCBuilderModule.class,
          HiltWrapper_ActivityModule.class,
          HiltWrapper_DefaultViewModelFactories_ActivityModule.class
      }
  )
  public abstract static class ActivityC implements MainActivity_GeneratedInjector, ActivityComponent, DefaultViewModelFactories.ActivityEntryPoint, HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint, FragmentComponentManager.FragmentComponentBuilderEntryPoint, ViewComponentManager.ViewComponentBuilderEntryPoint, GeneratedComponent {
    @Subcomponent.Builder
    interface Builder extends ActivityComponentBuilder {
    }
  }

  @ActivityRetainedScoped
  @Subcomponent(
      modules = {
          BanTransactionsViewModel_HiltModules.KeyModule.class,
          DatabaseApplication_HiltComponents.ActivityCBuilderModule.class,
          DatabaseApplication_HiltComponents.ViewModelCBuilderModule.class,
          HiltWrapper_ActivityRetainedComponentManager_LifecycleModule.class,
          HiltWrapper_SavedStateHandleModule.class,
          SellViewModel_HiltModules.KeyModule.class
      }
  )
  public abstract static class ActivityRetainedC implements ActivityRetainedComponent, ActivityComponentManager.ActivityComponentBuilderEntryPoint, HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint, GeneratedComponent {
    @Subcomponent.Builder
    interface Builder extends ActivityRetainedComponentBuilder {
    }
  }

  /**
   * Child of the root through ServiceCBuilderModule; with no modules of its own, services see only
   * singleton-level bindings.
   */
  @ServiceScoped
  @Subcomponent
  public abstract static class ServiceC implements ServiceComponent, GeneratedComponent {
    @Subcomponent.Builder
    interface Builder extends ServiceComponentBuilder {
    }
  }

  @Component(
      modules = {
          ApplicationContextModule.class,
          DatabaseApplication_HiltComponents.ActivityRetainedCBuilderModule.class,
          DatabaseApplication_HiltComponents.ServiceCBuilderModule.class,
          HiltWrapper_FragmentGetContextFix_FragmentGetContextFixModule.class,
          NpStorageModule.class
      }
  )
  @Singleton
  public abstract static class SingletonC implements DatabaseApplication_GeneratedInjector, FragmentGetContextFix.FragmentGetContextFixEntryPoint, HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint, ServiceComponentManager.ServiceComponentBuilderEntryPoint, SingletonComponent, GeneratedComponent {
  }

  @Module(
      subcomponents = DatabaseApplication_HiltComponents.ViewWithFragmentC.class
  )
  interface ViewWithFragmentCBuilderModule {
    @Binds
    ViewWithFragmentComponentBuilder bind(DatabaseApplication_HiltComponents.ViewWithFragmentC.Builder builder);
  }

  /**
   * Installed by ActivityC, so fragment builders can be obtained only from an activity component.
   */
  @Module(
      subcomponents = DatabaseApplication_HiltComponents.FragmentC.class
  )
  interface FragmentCBuilderModule {
    @Binds
    FragmentComponentBuilder bind(DatabaseApplication_HiltComponents.FragmentC.Builder builder);
  }

  /**
   * Installed by ActivityC next to FragmentCBuilderModule, making ViewC a sibling of FragmentC.
   */
  @Module(
      subcomponents = DatabaseApplication_HiltComponents.ViewC.class
  )
  interface ViewCBuilderModule {
    @Binds
    ViewComponentBuilder bind(DatabaseApplication_HiltComponents.ViewC.Builder builder);
  }

  /**
   * Installed in ActivityRetainedC rather than ActivityC, so view models hang off the retained
   * level and are not tied to a single activity instance.
   */
  @Module(
      subcomponents = DatabaseApplication_HiltComponents.ViewModelC.class
  )
  interface ViewModelCBuilderModule {
    @Binds
    ViewModelComponentBuilder bind(DatabaseApplication_HiltComponents.ViewModelC.Builder builder);
  }

  @Module(
      subcomponents = DatabaseApplication_HiltComponents.ActivityC.class
  )
  interface ActivityCBuilderModule {
    @Binds
    ActivityComponentBuilder bind(DatabaseApplication_HiltComponents.ActivityC.Builder builder);
  }

  /**
   * Installed by SingletonC; this branch leads down to activities, fragments, views and view
   * models.
   */
  @Module(
      subcomponents = DatabaseApplication_HiltComponents.ActivityRetainedC.class
  )
  interface ActivityRetainedCBuilderModule {
    @Binds
    ActivityRetainedComponentBuilder bind(
        DatabaseApplication_HiltComponents.ActivityRetainedC.Builder builder);
  }

  /**
   * Installed by SingletonC beside the retained-activity builder module, making services a
   * separate branch from the activity tree.
   */
  @Module(
      subcomponents = DatabaseApplication_HiltComponents.ServiceC.class
  )
  interface ServiceCBuilderModule {
    @Binds
    ServiceComponentBuilder bind(DatabaseApplication_HiltComponents.ServiceC.Builder builder);
  }
}
