/*
 * Binds the dialog_confirmation layout, a LinearLayout with accept and cancel buttons and a
 * message text. A binding comes from inflate, which builds the tree and then calls bind, or from
 * bind called on an existing root. bind checks accept, cancel and message in that order and stops
 * at the first one missing. The result exposes the three views, plus the root through getRoot.
 */
package com.telvinix.mitpv.nextpay.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.telvinix.mitpv.nextpay.R;

public final class DialogConfirmationBinding implements ViewBinding {
  /**
   * Returned by getRoot. The cast in bind requires the layout's root to be a LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton accept;

  @NonNull
  public final MaterialButton cancel;

  @NonNull
  public final TextView message;

  /**
   * Private, so only bind creates instances, after every child has been found.
   */
  private DialogConfirmationBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton accept, @NonNull MaterialButton cancel, @NonNull TextView message) {
    this.rootView = rootView;
    this.accept = accept;
    this.cancel = cancel;
    this.message = message;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogConfirmationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogConfirmationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false, so parent only supplies layout params. A true
    // attachToParent then needs a non-null parent for the addView call.
    View root = inflater.inflate(R.layout.dialog_confirmation, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogConfirmationBinding bind(@NonNull View rootView) {
    // Leaves the block at the first missing child view; its id is then reported.
    int id;
    missingId: {
      id = R.id.accept;
      MaterialButton accept = ViewBindings.findChildViewById(rootView, id);
      if (accept == null) {
        break missingId;
      }

      // Checked after accept, so if both buttons are absent only R.id.accept is reported. The
      // order of these blocks decides which id appears in the message.
      id = R.id.cancel;
      MaterialButton cancel = ViewBindings.findChildViewById(rootView, id);
      if (cancel == null) {
        break missingId;
      }

      id = R.id.message;
      TextView message = ViewBindings.findChildViewById(rootView, id);
      if (message == null) {
        break missingId;
      }

      // Reached only when all three lookups returned views. Otherwise control falls to the report
      // below.
      return new DialogConfirmationBinding((LinearLayout) rootView, accept, cancel, message);
    }
    // getResourceName gives the package-qualified name, such as
    // "com.telvinix.mitpv.nextpay:id/cancel", so the error names the view instead of a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
