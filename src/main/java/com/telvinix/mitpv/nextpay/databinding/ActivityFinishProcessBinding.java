/*
 * Gives typed references to the finish-process layout: a button, a result icon and a result text
 * under a ConstraintLayout root. inflate inflates the layout and passes its root to bind, which
 * requires all three children. If any child is missing, bind throws an exception that names the
 * first one absent; otherwise it builds an object whose fields never change.
 */
package com.telvinix.mitpv.nextpay.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.telvinix.mitpv.nextpay.R;

/**
 * Binding for activity_finish_process.
 */
public final class ActivityFinishProcessBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialButton buttonFinishProcess;

  @NonNull
  public final ImageView iconResult;

  @NonNull
  public final TextView textResult;

  private ActivityFinishProcessBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialButton buttonFinishProcess, @NonNull ImageView iconResult,
      @NonNull TextView textResult) {
    this.rootView = rootView;
    this.buttonFinishProcess = buttonFinishProcess;
    this.iconResult = iconResult;
    this.textResult = textResult;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityFinishProcessBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityFinishProcessBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches the view itself, so parent is used only for layout params;
    // attachment happens just below, and only when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_finish_process, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityFinishProcessBinding bind(@NonNull View rootView) {
    // Updated before each lookup, so after a break it identifies the view that failed.
    int id;
    // Lookups run in the order buttonFinishProcess, iconResult, textResult; the first missing one
    // breaks out and skips construction.
    missingId: {
      id = R.id.buttonFinishProcess;
      MaterialButton buttonFinishProcess = ViewBindings.findChildViewById(rootView, id);
      if (buttonFinishProcess == null) {
        break missingId;
      }

      id = R.id.iconResult;
      ImageView iconResult = ViewBindings.findChildViewById(rootView, id);
      if (iconResult == null) {
        break missingId;
      }

      id = R.id.textResult;
      TextView textResult = ViewBindings.findChildViewById(rootView, id);
      if (textResult == null) {
        break missingId;
      }

      // Casting here means a layout root that is not a ConstraintLayout throws ClassCastException.
      return new ActivityFinishProcessBinding((ConstraintLayout) rootView, buttonFinishProcess,
          iconResult, textResult);
    }
    // Example: with iconResult missing, id stays R.id.iconResult, so the message ends with that
    // resource's package:type/entry name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
