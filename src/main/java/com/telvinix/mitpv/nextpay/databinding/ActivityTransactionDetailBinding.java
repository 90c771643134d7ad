/*
 * Holds typed references to the views of the activity_transaction_detail layout, so callers need
 * no findViewById calls of their own. A binding is made in one of two ways: inflate builds the
 * layout and hands its root to bind, or bind is called directly on a root that is already
 * inflated. bind looks up thirteen child views by id in a fixed order. It builds the binding only
 * when every one is found, and otherwise throws an exception naming the first missing id. Once
 * built, every field is final and refers to a view inside the tree returned by getRoot.
 */
package com.telvinix.mitpv.nextpay.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.telvinix.mitpv.nextpay.R;

public final class ActivityTransactionDetailBinding implements ViewBinding {
  /**
   * Root of the inflated layout, exposed only through getRoot. bind casts the given root to
   * ConstraintLayout, so the layout's root must be one.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView amount;

  @NonNull
  public final TextView auth;

  @NonNull
  public final CardView card;

  @NonNull
  public final ImageView iconProcess;

  @NonNull
  public final TextView labelToken;

  @NonNull
  public final TextView maskedPan;

  @NonNull
  public final TextView operation;

  @NonNull
  public final GridView options;

  @NonNull
  public final ProgressBar progressTransaction;

  @NonNull
  public final TextView reference;

  @NonNull
  public final TextView token;

  @NonNull
  public final ImageView tokenClipboard;

  @NonNull
  public final TextView tpOperationLabel;

  /**
   * Private, so instances come only from bind, which has already checked every argument for null.
   */
  private ActivityTransactionDetailBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView amount, @NonNull TextView auth, @NonNull CardView card,
      @NonNull ImageView iconProcess, @NonNull TextView labelToken, @NonNull TextView maskedPan,
      @NonNull TextView operation, @NonNull GridView options,
      @NonNull ProgressBar progressTransaction, @NonNull TextView reference,
      @NonNull TextView token, @NonNull ImageView tokenClipboard,
      @NonNull TextView tpOperationLabel) {
    this.rootView = rootView;
    this.amount = amount;
    this.auth = auth;
    this.card = card;
    this.iconProcess = iconProcess;
    this.labelToken = labelToken;
    this.maskedPan = maskedPan;
    this.operation = operation;
    this.options = options;
    this.progressTransaction = progressTransaction;
    this.reference = reference;
    this.token = token;
    this.tokenClipboard = tokenClipboard;
    this.tpOperationLabel = tpOperationLabel;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityTransactionDetailBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityTransactionDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false means parent is used only to build layout params for root. Attaching is left
    // to the explicit addView below, so a true attachToParent needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_transaction_detail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityTransactionDetailBinding bind(@NonNull View rootView) {
    // Leaves the block at the first missing child view; its id is then reported.
    int id;
    missingId: {
      // Each lookup first stores its id, so a break leaves id holding the missing view. For
      // example, with amount present and auth absent, the break happens with id equal to
      // R.id.auth.
      id = R.id.amount;
      TextView amount = ViewBindings.findChildViewById(rootView, id);
      if (amount == null) {
        break missingId;
      }

      id = R.id.auth;
      TextView auth = ViewBindings.findChildViewById(rootView, id);
      if (auth == null) {
        break missingId;
      }

      id = R.id.card;
      CardView card = ViewBindings.findChildViewById(rootView, id);
      if (card == null) {
        break missingId;
      }

      id = R.id.icon_process;
      ImageView iconProcess = ViewBindings.findChildViewById(rootView, id);
      if (iconProcess == null) {
        break missingId;
      }

      id = R.id.label_token;
      TextView labelToken = ViewBindings.findChildViewById(rootView, id);
      if (labelToken == null) {
        break missingId;
      }

      id = R.id.maskedPan;
      TextView maskedPan = ViewBindings.findChildViewById(rootView, id);
      if (maskedPan == null) {
        break missingId;
      }

      id = R.id.operation;
      TextView operation = ViewBindings.findChildViewById(rootView, id);
      if (operation == null) {
        break missingId;
      }

      id = R.id.options;
      GridView options = ViewBindings.findChildViewById(rootView, id);
      if (options == null) {
        break missingId;
      }

      id = R.id.progressTransaction;
      ProgressBar progressTransaction = ViewBindings.findChildViewById(rootView, id);
      if (progressTransaction == null) {
        break missingId;
      }

      id = R.id.reference;
      TextView reference = ViewBindings.findChildViewById(rootView, id);
      if (reference == null) {
        break missingId;
      }

      id = R.id.token;
      TextView token = ViewBindings.findChildViewById(rootView, id);
      if (token == null) {
        break missingId;
      }

      id = R.id.token_clipboard;
      ImageView tokenClipboard = ViewBindings.findChildViewById(rootView, id);
      if (tokenClipboard == null) {
        break missingId;
      }

      id = R.id.tpOperationLabel;
      TextView tpOperationLabel = ViewBindings.findChildViewById(rootView, id);
      if (tpOperationLabel == null) {
        break missingId;
      }

      // Reached only after all thirteen lookups succeed. The cast assumes rootView is a
      // ConstraintLayout and throws ClassCastException otherwise.
      return new ActivityTransactionDetailBinding((ConstraintLayout) rootView, amount, auth, card,
          iconProcess, labelToken, maskedPan, operation, options, progressTransaction, reference,
          token, tokenClipboard, tpOperationLabel);
    }
    // Turns the numeric id into its package-qualified name, such as
    // "com.telvinix.mitpv.nextpay:id/auth", so the message names the view.
    String missingId = rootView.getResources().getResourceName(id);
    // A layout that drops or renames one of these views fails here at bind time, with the resource
    // name in the message, rather than later when the field is first used.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
