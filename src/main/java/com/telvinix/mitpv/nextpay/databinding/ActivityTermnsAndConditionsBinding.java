/*
 * Binds activity_termns_and_conditions, whose LinearLayout root holds two views that are
 * themselves bound by other binding classes: the view with id buttons goes to
 * ViewButtonsCancelAcceptBinding.bind, and the one with id layoutWebView goes to
 * ViewWebBinding.bind. The resulting nested bindings are stored instead of the raw views, so
 * callers reach inner widgets through buttons and layoutWebView.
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

import com.telvinix.mitpv.nextpay.R;

public final class ActivityTermnsAndConditionsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ViewButtonsCancelAcceptBinding buttons;

  @NonNull
  public final ViewWebBinding layoutWebView;

  private ActivityTermnsAndConditionsBinding(@NonNull LinearLayout rootView,
      @NonNull ViewButtonsCancelAcceptBinding buttons, @NonNull ViewWebBinding layoutWebView) {
    this.rootView = rootView;
    this.buttons = buttons;
    this.layoutWebView = layoutWebView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityTermnsAndConditionsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityTermnsAndConditionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_termns_and_conditions, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityTermnsAndConditionsBinding bind(@NonNull View rootView) {
    // Each lookup stores its id first so a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.buttons;
      View buttons = ViewBindings.findChildViewById(rootView, id);
      if (buttons == null) {
        break missingId;
      }
      // This nested bind runs before layoutWebView is looked up, so anything it throws comes
      // before the second lookup is attempted.
      ViewButtonsCancelAcceptBinding binding_buttons = ViewButtonsCancelAcceptBinding.bind(buttons);

      id = R.id.layoutWebView;
      View layoutWebView = ViewBindings.findChildViewById(rootView, id);
      if (layoutWebView == null) {
        break missingId;
      }
      ViewWebBinding binding_layoutWebView = ViewWebBinding.bind(layoutWebView);

      return new ActivityTermnsAndConditionsBinding((LinearLayout) rootView, binding_buttons,
          binding_layoutWebView);
    }
    // Only the two ids looked up here can reach this message; id is whichever of buttons or
    // layoutWebView was null first.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
