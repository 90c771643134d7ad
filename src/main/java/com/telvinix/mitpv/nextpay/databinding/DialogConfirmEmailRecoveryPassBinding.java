/*
 * Binds the dialog_confirm_email_recovery_pass layout, giving typed access to an accept button, an
 * image view and the text view tvEmailMaskedRecoveryPassword. inflate produces the view tree, and
 * bind resolves the three children by id in that order, building the binding only when all are
 * present. A missing child ends bind with a NullPointerException that names the first absent id,
 * looked up through the resource table.
 */
package com.telvinix.mitpv.nextpay.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.telvinix.mitpv.nextpay.R;

public final class DialogConfirmEmailRecoveryPassBinding implements ViewBinding {
  /**
   * Root LinearLayout, handed back by getRoot. bind casts the root to this type, so any other root
   * type throws ClassCastException.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton accept;

  @NonNull
  public final ImageView iconProcess;

  @NonNull
  public final TextView tvEmailMaskedRecoveryPassword;

  /**
   * Private, so bind is the only path that creates instances, and it does so only after confirming
   * every view exists.
   */
  private DialogConfirmEmailRecoveryPassBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton accept, @NonNull ImageView iconProcess,
      @NonNull TextView tvEmailMaskedRecoveryPassword) {
    this.rootView = rootView;
    this.accept = accept;
    this.iconProcess = iconProcess;
    this.tvEmailMaskedRecoveryPassword = tvEmailMaskedRecoveryPassword;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogConfirmEmailRecoveryPassBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogConfirmEmailRecoveryPassBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached. When attachToParent is true, parent must be non-null because addView is
    // called on it.
    View root = inflater.inflate(R.layout.dialog_confirm_email_recovery_pass, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogConfirmEmailRecoveryPassBinding bind(@NonNull View rootView) {
    // Leaves the block at the first missing child view; its id is then reported.
    int id;
    missingId: {
      id = R.id.accept;
      MaterialButton accept = ViewBindings.findChildViewById(rootView, id);
      if (accept == null) {
        break missingId;
      }

      // The id icon_process is also used in the transaction detail and dcc layouts. The lookup
      // searches only under this rootView, so it resolves to this dialog's view.
      id = R.id.icon_process;
      ImageView iconProcess = ViewBindings.findChildViewById(rootView, id);
      if (iconProcess == null) {
        break missingId;
      }

      id = R.id.tvEmailMaskedRecoveryPassword;
      TextView tvEmailMaskedRecoveryPassword = ViewBindings.findChildViewById(rootView, id);
      if (tvEmailMaskedRecoveryPassword == null) {
        break missingId;
      }

      // Every lookup succeeded by this point, so all constructor arguments are non-null.
      return new DialogConfirmEmailRecoveryPassBinding((LinearLayout) rootView, accept, iconProcess,
          tvEmailMaskedRecoveryPassword);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
