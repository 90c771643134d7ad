/*
 * Gives callers typed access to the accept and cancel MaterialButtons of the
 * view_buttons_cancel_accept layout. The inflate overloads inflate the layout and pass it to bind,
 * which requires both buttons before building the instance.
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

/**
 * Holds the LinearLayout root and the two buttons found beneath it.
 */
public final class ViewButtonsCancelAcceptBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton accept;

  @NonNull
  public final MaterialButton cancel;

  private ViewButtonsCancelAcceptBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton accept, @NonNull MaterialButton cancel) {
    this.rootView = rootView;
    this.accept = accept;
    this.cancel = cancel;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewButtonsCancelAcceptBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewButtonsCancelAcceptBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies LayoutParams only. A non-null parent is needed when attachToParent is
    // true, because addView is then called on it.
    View root = inflater.inflate(R.layout.view_buttons_cancel_accept, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewButtonsCancelAcceptBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the first missing view can be reported.
    int id;
    // accept is looked up before cancel, so a layout missing both reports accept.
    missingId: {
      id = R.id.accept;
      MaterialButton accept = ViewBindings.findChildViewById(rootView, id);
      if (accept == null) {
        break missingId;
      }

      id = R.id.cancel;
      MaterialButton cancel = ViewBindings.findChildViewById(rootView, id);
      if (cancel == null) {
        break missingId;
      }

      // Throws ClassCastException if the bound root is not a LinearLayout.
      return new ViewButtonsCancelAcceptBinding((LinearLayout) rootView, accept, cancel);
    }
    // Reached only by a break, with id naming the missing button.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
