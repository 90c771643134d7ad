/*
 * Gives typed references to the offline fragment's layout: an alert text, a list of operations and
 * a swipe-refresh container, under a LinearLayout root. inflate inflates the layout and passes its
 * root to bind, which requires all three children and throws an exception naming the first one
 * absent. A successful bind returns an object whose fields never change.
 */
package com.telvinix.mitpv.nextpay.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.telvinix.mitpv.nextpay.R;

/**
 * Binding for fragment_offline.
 */
public final class FragmentOfflineBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView alertData;

  @NonNull
  public final ListView listOperations;

  @NonNull
  public final SwipeRefreshLayout swipeContainer2;

  private FragmentOfflineBinding(@NonNull LinearLayout rootView, @NonNull TextView alertData,
      @NonNull ListView listOperations, @NonNull SwipeRefreshLayout swipeContainer2) {
    this.rootView = rootView;
    this.alertData = alertData;
    this.listOperations = listOperations;
    this.swipeContainer2 = swipeContainer2;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentOfflineBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentOfflineBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Parent is used only for layout params here; the root is added below only if attachToParent
    // is true.
    View root = inflater.inflate(R.layout.fragment_offline, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentOfflineBinding bind(@NonNull View rootView) {
    // Holds the id of the current lookup, so the exception can name the missing view.
    int id;
    // Checks alertData, then listOperations, then swipeContainer2; a null result breaks out and
    // skips construction.
    missingId: {
      id = R.id.alertData;
      TextView alertData = ViewBindings.findChildViewById(rootView, id);
      if (alertData == null) {
        break missingId;
      }

      id = R.id.listOperations;
      ListView listOperations = ViewBindings.findChildViewById(rootView, id);
      if (listOperations == null) {
        break missingId;
      }

      id = R.id.swipeContainer2;
      SwipeRefreshLayout swipeContainer2 = ViewBindings.findChildViewById(rootView, id);
      if (swipeContainer2 == null) {
        break missingId;
      }

      // Reached only when every child exists; a root that is not a LinearLayout fails here with
      // ClassCastException.
      return new FragmentOfflineBinding((LinearLayout) rootView, alertData, listOperations,
          swipeContainer2);
    }
    // Example: with listOperations absent, id stays R.id.listOperations, and the message ends with
    // its package:type/entry name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
