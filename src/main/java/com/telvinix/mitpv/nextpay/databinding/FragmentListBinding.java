/*
 * Gives typed references to the list fragment's layout: a content frame, a transactions label and
 * a tab bar, under a LinearLayout root. inflate inflates the layout and passes its root to bind,
 * which requires all three children. If one is missing, bind throws an exception naming it;
 * otherwise it returns an object whose fields never change.
 */
package com.telvinix.mitpv.nextpay.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.tabs.TabLayout;
import com.telvinix.mitpv.nextpay.R;

/**
 * Binding for fragment_list.
 */
public final class FragmentListBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FrameLayout content2;

  @NonNull
  public final TextView labelTransactions;

  @NonNull
  public final TabLayout tabs;

  private FragmentListBinding(@NonNull LinearLayout rootView, @NonNull FrameLayout content2,
      @NonNull TextView labelTransactions, @NonNull TabLayout tabs) {
    this.rootView = rootView;
    this.content2 = content2;
    this.labelTransactions = labelTransactions;
    this.tabs = tabs;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater does not attach the view; the root is added to parent below only when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentListBinding bind(@NonNull View rootView) {
    // Set before each lookup, so after a break it identifies the view that failed.
    int id;
    // Checks content2, then labelTransactions, then tabs; the first missing one ends the block,
    // and the remaining lookups are skipped.
    missingId: {
      id = R.id.content2;
      FrameLayout content2 = ViewBindings.findChildViewById(rootView, id);
      if (content2 == null) {
        break missingId;
      }

      id = R.id.labelTransactions;
      TextView labelTransactions = ViewBindings.findChildViewById(rootView, id);
      if (labelTransactions == null) {
        break missingId;
      }

      id = R.id.tabs;
      TabLayout tabs = ViewBindings.findChildViewById(rootView, id);
      if (tabs == null) {
        break missingId;
      }

      // The LinearLayout cast runs only after all three children were found.
      return new FragmentListBinding((LinearLayout) rootView, content2, labelTransactions, tabs);
    }
    // Example: with the tabs view absent, id is R.id.tabs, so the message ends with that
    // resource's package:type/entry name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
