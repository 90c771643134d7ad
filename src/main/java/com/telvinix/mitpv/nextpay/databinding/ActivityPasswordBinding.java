/*
 * Gives typed references to the password-change layout: the user field, the new-password field and
 * its confirmation, an info button, and an included cancel/accept buttons view. The included view
 * is wrapped in its own binding rather than held as a raw view. inflate inflates the layout and
 * passes its root to bind, which checks the children in order and throws an exception naming the
 * first one missing.
 */
package com.telvinix.mitpv.nextpay.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.telvinix.mitpv.nextpay.R;

/**
 * Binding for activity_password.
 */
public final class ActivityPasswordBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Holds the nested binding for the included view, so its child views are reached through this
   * field.
   */
  @NonNull
  public final ViewButtonsCancelAcceptBinding buttons;

  @NonNull
  public final ImageButton info;

  @NonNull
  public final EditText newPassword;

  @NonNull
  public final EditText newPasswordConfirm;

  @NonNull
  public final EditText user;

  private ActivityPasswordBinding(@NonNull ConstraintLayout rootView,
      @NonNull ViewButtonsCancelAcceptBinding buttons, @NonNull ImageButton info,
      @NonNull EditText newPassword, @NonNull EditText newPasswordConfirm, @NonNull EditText user) {
    this.rootView = rootView;
    this.buttons = buttons;
    this.info = info;
    this.newPassword = newPassword;
    this.newPasswordConfirm = newPasswordConfirm;
    this.user = user;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPasswordBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPasswordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Parent supplies only layout params; the root is added below, and only if attachToParent is
    // true.
    View root = inflater.inflate(R.layout.activity_password, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPasswordBinding bind(@NonNull View rootView) {
    // Keeps the id of the lookup in progress, so the exception message can name a missing view.
    int id;
    missingId: {
      id = R.id.buttons;
      View buttons = ViewBindings.findChildViewById(rootView, id);
      if (buttons == null) {
        // If the included view itself is missing, the block ends before the nested bind is
        // attempted.
        break missingId;
      }
      // The nested binding is built before info and the text fields are looked up, so any
      // exception it throws propagates before those lookups run.
      ViewButtonsCancelAcceptBinding binding_buttons = ViewButtonsCancelAcceptBinding.bind(buttons);

      id = R.id.info;
      ImageButton info = ViewBindings.findChildViewById(rootView, id);
      if (info == null) {
        break missingId;
      }

      id = R.id.newPassword;
      EditText newPassword = ViewBindings.findChildViewById(rootView, id);
      if (newPassword == null) {
        break missingId;
      }

      id = R.id.newPasswordConfirm;
      EditText newPasswordConfirm = ViewBindings.findChildViewById(rootView, id);
      if (newPasswordConfirm == null) {
        break missingId;
      }

      id = R.id.user;
      EditText user = ViewBindings.findChildViewById(rootView, id);
      if (user == null) {
        break missingId;
      }

      // Reached only after the included view and all four remaining children were found.
      return new ActivityPasswordBinding((ConstraintLayout) rootView, binding_buttons, info,
          newPassword, newPasswordConfirm, user);
    }
    // Example: with newPasswordConfirm absent, id is R.id.newPasswordConfirm, and the message ends
    // with its package:type/entry name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
