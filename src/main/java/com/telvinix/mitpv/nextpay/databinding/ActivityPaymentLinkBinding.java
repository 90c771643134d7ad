/*
 * Maps the activity_payment_link layout to six typed view fields plus its ConstraintLayout root.
 * The one-argument inflate delegates to the three-argument form, which inflates without attaching,
 * optionally adds the root to a parent and hands it to bind. bind resolves every id before calling
 * the private constructor, so no instance exists with a view field unset.
 */
package com.telvinix.mitpv.nextpay.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.telvinix.mitpv.nextpay.R;

public final class ActivityPaymentLinkBinding implements ViewBinding {
  /**
   * Kept private and returned through getRoot, which narrows the ViewBinding return type to
   * ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView amount;

  @NonNull
  public final MaterialButton buttonFinish;

  @NonNull
  public final TextView paymentLink;

  @NonNull
  public final ImageButton share;

  @NonNull
  public final TextView textView10;

  @NonNull
  public final TextView textView12;

  private ActivityPaymentLinkBinding(@NonNull ConstraintLayout rootView, @NonNull TextView amount,
      @NonNull MaterialButton buttonFinish, @NonNull TextView paymentLink,
      @NonNull ImageButton share, @NonNull TextView textView10, @NonNull TextView textView12) {
    this.rootView = rootView;
    this.amount = amount;
    this.buttonFinish = buttonFinish;
    this.paymentLink = paymentLink;
    this.share = share;
    this.textView10 = textView10;
    this.textView12 = textView12;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPaymentLinkBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the inflater has no container to derive the root's layout parameters
    // from, and nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPaymentLinkBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_payment_link, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPaymentLinkBinding bind(@NonNull View rootView) {
    // Each lookup stores its id first so a missing view can be reported by name.
    int id;
    // Lookups run in the order the fields are declared and stop at the first null, so if both
    // share and textView12 were absent the message would name only share.
    missingId: {
      id = R.id.amount;
      TextView amount = ViewBindings.findChildViewById(rootView, id);
      if (amount == null) {
        break missingId;
      }

      id = R.id.buttonFinish;
      MaterialButton buttonFinish = ViewBindings.findChildViewById(rootView, id);
      if (buttonFinish == null) {
        break missingId;
      }

      id = R.id.paymentLink;
      TextView paymentLink = ViewBindings.findChildViewById(rootView, id);
      if (paymentLink == null) {
        break missingId;
      }

      id = R.id.share;
      ImageButton share = ViewBindings.findChildViewById(rootView, id);
      if (share == null) {
        break missingId;
      }

      id = R.id.textView10;
      TextView textView10 = ViewBindings.findChildViewById(rootView, id);
      if (textView10 == null) {
        break missingId;
      }

      id = R.id.textView12;
      TextView textView12 = ViewBindings.findChildViewById(rootView, id);
      if (textView12 == null) {
        break missingId;
      }

      return new ActivityPaymentLinkBinding((ConstraintLayout) rootView, amount, buttonFinish,
          paymentLink, share, textView10, textView12);
    }
    // Reached only through a break; getResourceName turns the numeric id into its full resource
    // name for the message, for example the name of R.id.paymentLink when that view is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
