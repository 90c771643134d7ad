/*
 * Gives typed references to the login layout: the user and password fields, the login button and
 * the password-recovery label, under a ConstraintLayout root. inflate inflates the layout and
 * passes its root to bind, which finds each of the four children by id. If any is missing, bind
 * throws an exception that names it, so a binding never holds a null field.
 */
package com.telvinix.mitpv.nextpay.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.telvinix.mitpv.nextpay.R;

/**
 * Binding for activity_login.
 */
public final class ActivityLoginBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView lblPasswordRecovery;

  @NonNull
  public final MaterialButton login;

  @NonNull
  public final EditText password;

  @NonNull
  public final EditText user;

  private ActivityLoginBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView lblPasswordRecovery, @NonNull MaterialButton login,
      @NonNull EditText password, @NonNull EditText user) {
    this.rootView = rootView;
    this.lblPasswordRecovery = lblPasswordRecovery;
    this.login = login;
    this.password = password;
    this.user = user;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Parent supplies only layout params here; attachment is done separately below, and only if
    // attachToParent is true.
    View root = inflater.inflate(R.layout.activity_login, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityLoginBinding bind(@NonNull View rootView) {
    // Holds the id of the current lookup, so the exception after a break names the missing view.
    int id;
    // Lookups run in the order lblPasswordRecovery, login, password, user; the first missing one
    // ends the block and skips the rest.
    missingId: {
      id = R.id.lblPasswordRecovery;
      TextView lblPasswordRecovery = ViewBindings.findChildViewById(rootView, id);
      if (lblPasswordRecovery == null) {
        break missingId;
      }

      id = R.id.login;
      MaterialButton login = ViewBindings.findChildViewById(rootView, id);
      if (login == null) {
        break missingId;
      }

      id = R.id.password;
      EditText password = ViewBindings.findChildViewById(rootView, id);
      if (password == null) {
        break missingId;
      }

      id = R.id.user;
      EditText user = ViewBindings.findChildViewById(rootView, id);
      if (user == null) {
        break missingId;
      }

      // Reached only when all four children were found.
      return new ActivityLoginBinding((ConstraintLayout) rootView, lblPasswordRecovery, login,
          password, user);
    }
    // Example: if the password field is absent, id still equals R.id.password, so the message ends
    // with that resource's package:type/entry name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
