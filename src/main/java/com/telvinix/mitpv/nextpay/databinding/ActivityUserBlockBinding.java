/*
 * Binds the activity_user_block layout, whose LinearLayout root holds a cancel button and an
 * included sub-layout. bind finds the cancel button, then the view with id layoutWebView, and
 * wraps that view in a ViewWebBinding so its own children are reached through the nested binding.
 * inflate builds the view tree and routes it through the same bind path.
 */
package com.telvinix.mitpv.nextpay.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.telvinix.mitpv.nextpay.R;

public final class ActivityUserBlockBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton cancel;

  /**
   * Nested binding for the included view, made by ViewWebBinding.bind from the child found under
   * R.id.layoutWebView.
   */
  @NonNull
  public final ViewWebBinding layoutWebView;

  private ActivityUserBlockBinding(@NonNull LinearLayout rootView, @NonNull MaterialButton cancel,
      @NonNull ViewWebBinding layoutWebView) {
    this.rootView = rootView;
    this.cancel = cancel;
    this.layoutWebView = layoutWebView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityUserBlockBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityUserBlockBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Here parent only supplies layout params. Attaching, if requested, is the addView that
    // follows, which needs parent to be non-null.
    View root = inflater.inflate(R.layout.activity_user_block, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityUserBlockBinding bind(@NonNull View rootView) {
    // Leaves the block at the first missing child view; its id is then reported.
    int id;
    missingId: {
      id = R.id.cancel;
      MaterialButton cancel = ViewBindings.findChildViewById(rootView, id);
      if (cancel == null) {
        break missingId;
      }

      id = R.id.layoutWebView;
      // Looked up as a plain View because only its presence is checked here. Typed access to its
      // contents goes through the nested binding built below.
      View layoutWebView = ViewBindings.findChildViewById(rootView, id);
      if (layoutWebView == null) {
        break missingId;
      }
      // Runs only after the null check passes, so the nested bind always receives a view that was
      // found.
      ViewWebBinding binding_layoutWebView = ViewWebBinding.bind(layoutWebView);

      return new ActivityUserBlockBinding((LinearLayout) rootView, cancel, binding_layoutWebView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
