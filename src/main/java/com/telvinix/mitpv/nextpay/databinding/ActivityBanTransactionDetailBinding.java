/*
 * Gives typed references to the nine views of the transaction-detail layout, so callers need not
 * look them up again. inflate inflates the layout and passes its root to bind; bind can also wrap
 * a root that already exists. bind looks up every required child under the root before it builds
 * the object, and the final fields never change afterwards. getRoot returns the same root, cast to
 * ConstraintLayout.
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
 * Binding for activity_ban_transaction_detail.
 */
public final class ActivityBanTransactionDetailBinding implements ViewBinding {
  /**
   * The root object passed to bind; if the layout root is of another type, bind throws
   * ClassCastException at its cast.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView amount;

  @NonNull
  public final MaterialButton buttonContinue;

  @NonNull
  public final TextView clabe;

  @NonNull
  public final TextView date;

  @NonNull
  public final ImageView iconProcess;

  @NonNull
  public final TextView name;

  @NonNull
  public final TextView reference;

  @NonNull
  public final TextView tpOperationLabel;

  @NonNull
  public final TextView user;

  private ActivityBanTransactionDetailBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView amount, @NonNull MaterialButton buttonContinue, @NonNull TextView clabe,
      @NonNull TextView date, @NonNull ImageView iconProcess, @NonNull TextView name,
      @NonNull TextView reference, @NonNull TextView tpOperationLabel, @NonNull TextView user) {
    this.rootView = rootView;
    this.amount = amount;
    this.buttonContinue = buttonContinue;
    this.clabe = clabe;
    this.date = date;
    this.iconProcess = iconProcess;
    this.name = name;
    this.reference = reference;
    this.tpOperationLabel = tpOperationLabel;
    this.user = user;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityBanTransactionDetailBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent nothing is attached, and LayoutInflater does not apply the root's XML
    // layout params against any parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityBanTransactionDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach, so parent only supplies layout params; the root
    // is added here on request, and bind receives the same root in both cases.
    View root = inflater.inflate(R.layout.activity_ban_transaction_detail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityBanTransactionDetailBinding bind(@NonNull View rootView) {
    // Keeps the id of the lookup in progress, so after a break it still names the view that was
    // not found.
    int id;
    // Each lookup breaks out of this labelled block at the first missing child, so later lookups
    // are skipped; reaching the return means all nine children were found.
    missingId: {
      id = R.id.amount;
      TextView amount = ViewBindings.findChildViewById(rootView, id);
      if (amount == null) {
        break missingId;
      }

      id = R.id.button_continue;
      MaterialButton buttonContinue = ViewBindings.findChildViewById(rootView, id);
      if (buttonContinue == null) {
        break missingId;
      }

      id = R.id.clabe;
      TextView clabe = ViewBindings.findChildViewById(rootView, id);
      if (clabe == null) {
        break missingId;
      }

      id = R.id.date;
      TextView date = ViewBindings.findChildViewById(rootView, id);
      if (date == null) {
        break missingId;
      }

      id = R.id.icon_process;
      ImageView iconProcess = ViewBindings.findChildViewById(rootView, id);
      if (iconProcess == null) {
        break missingId;
      }

      id = R.id.name;
      TextView name = ViewBindings.findChildViewById(rootView, id);
      if (name == null) {
        break missingId;
      }

      id = R.id.reference;
      TextView reference = ViewBindings.findChildViewById(rootView, id);
      if (reference == null) {
        break missingId;
      }

      id = R.id.tpOperationLabel;
      TextView tpOperationLabel = ViewBindings.findChildViewById(rootView, id);
      if (tpOperationLabel == null) {
        break missingId;
      }

      id = R.id.user;
      TextView user = ViewBindings.findChildViewById(rootView, id);
      if (user == null) {
        break missingId;
      }

      // The root is cast only after every child check has passed.
      return new ActivityBanTransactionDetailBinding((ConstraintLayout) rootView, amount,
          buttonContinue, clabe, date, iconProcess, name, reference, tpOperationLabel, user);
    }
    // Example: if the date view is absent, id still holds R.id.date, so the message ends with that
    // resource's full name, which getResourceName returns as package:type/entry.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
