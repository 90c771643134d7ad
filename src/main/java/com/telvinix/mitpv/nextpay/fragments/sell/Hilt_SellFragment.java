/*
 * Both onAttach overloads first build a context wrapper tied to this fragment and then run
 * injection. The injected flag limits injection to the first attach. getContext returns that
 * wrapper, and onGetLayoutInflater wraps the inflater's context too, so code and views reaching
 * either one see the fragment's component. The component manager is created lazily under a lock.
 * inject casts that component to SellFragment_GeneratedInjector and this object to SellFragment,
 * so the subclass must be SellFragment.
 */
package com.telvinix.mitpv.nextpay.fragments.sell;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.annotation.CallSuper;
import androidx.lifecycle.ViewModelProvider;

import com.telvinix.mitpv.nextpay.fragments.BaseFragment;

import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

/**
 * The base that Hilt's Gradle plugin would give SellFragment: it injects the fragment from the
 * fragment component when it is attached, and hands out Hilt's view-model factory.
 */
public abstract class Hilt_SellFragment extends BaseFragment implements GeneratedComponentManagerHolder {
  /**
   * Created on the first attach and kept for later ones, so every getContext call while attached
   * returns the same wrapper.
   */
  private ContextWrapper componentContext;

  /**
   * Read once, together with the wrapper's creation; it decides whether getContext returns null
   * when the fragment has no host context.
   */
  private boolean disableGetContextFix;

  /**
   * volatile so the double-checked creation in componentManager never lets another thread see a
   * manager that is only partly built.
   */
  private volatile FragmentComponentManager componentManager;

  private final Object componentManagerLock = new Object();

  /**
   * Keeps a detached and reattached instance from being injected a second time.
   */
  private boolean injected = false;

  Hilt_SellFragment(int contentLayoutId) {
    super(contentLayoutId);
  }

  @Override
  @CallSuper
  public void onAttach(Context context) {
    super.onAttach(context);
    initializeComponentContext();
    inject();
  }

  @Override
  @SuppressWarnings("deprecation")
  @CallSuper
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    initializeComponentContext();
    inject();
  }

  private void initializeComponentContext() {
    if (componentContext == null) {
      // Wraps the host context, so it must run after super.onAttach, which is what makes
      // super.getContext non-null.
      componentContext = FragmentComponentManager.createContextWrapper(super.getContext(), this);
      disableGetContextFix = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
    }
  }

  @Override
  public Context getContext() {
    // With the fix active, a detached fragment gets null here rather than the wrapper left over
    // from its last attach.
    if (super.getContext() == null && !disableGetContextFix) {
      return null;
    }
    initializeComponentContext();
    return componentContext;
  }

  @Override
  public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
    LayoutInflater inflater = super.onGetLayoutInflater(savedInstanceState);
    // Lets views inflated for this fragment reach its component through their context.
    return LayoutInflater.from(FragmentComponentManager.createContextWrapper(inflater, this));
  }

  @Override
  public final Object generatedComponent() {
    return this.componentManager().generatedComponent();
  }

  @Override
  public final FragmentComponentManager componentManager() {
    // The first check skips the lock once the manager exists, and the second keeps two racing
    // threads from each creating one.
    if (componentManager == null) {
      synchronized (componentManagerLock) {
        if (componentManager == null) {
          componentManager = new FragmentComponentManager(this);
        }
      }
    }
    return componentManager;
  }

  protected void inject() {
    if (!injected) {
      // The flag is set before the call, so a reentrant or failed injection is not run again.
      injected = true;
      ((SellFragment_GeneratedInjector) this.generatedComponent()).injectSellFragment(UnsafeCasts.<SellFragment>unsafeCast(this));
    }
  }

  @Override
  public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
    // Wraps the default factory so view models created for this fragment can come from Hilt, with
    // the default factory kept as the fallback.
    return DefaultViewModelFactories.getFragmentFactory(this, super.getDefaultViewModelProviderFactory());
  }
}
