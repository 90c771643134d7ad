/*
 * Gives callers typed access to the auth, maskedPan, operation, reference and tpCard text views of
 * the item_adapter_transaction_child layout. The inflate overloads inflate the layout and delegate
 * to bind, which finds each view by id and throws on the first one that is absent. An instance
 * holds the views it was built with for good.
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

import com.telvinix.mitpv.nextpay.R;

public final class ItemAdapterTransactionChildBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView auth;

  @NonNull
  public final TextView maskedPan;

  @NonNull
  public final TextView operation;

  @NonNull
  public final TextView reference;

  @NonNull
  public final TextView tpCard;

  /**
   * Reached only from bind, once all five text views have been found non-null.
   */
  private ItemAdapterTransactionChildBinding(@NonNull LinearLayout rootView, @NonNull TextView auth,
      @NonNull TextView maskedPan, @NonNull TextView operation, @NonNull TextView reference,
      @NonNull TextView tpCard) {
    this.rootView = rootView;
    this.auth = auth;
    this.maskedPan = maskedPan;
    this.operation = operation;
    this.reference = reference;
    this.tpCard = tpCard;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemAdapterTransactionChildBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemAdapterTransactionChildBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies LayoutParams here. Attaching is left to the explicit addView below,
    // and that call needs a non-null parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.item_adapter_transaction_child, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemAdapterTransactionChildBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the first missing view can be reported.
    int id;
    // Lookups run in a fixed order, auth to tpCard, and the first null breaks out with id naming
    // the missing view. So a layout lacking both operation and tpCard reports operation.
    missingId: {
      id = R.id.auth;
      TextView auth = ViewBindings.findChildViewById(rootView, id);
      if (auth == null) {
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

      id = R.id.reference;
      TextView reference = ViewBindings.findChildViewById(rootView, id);
      if (reference == null) {
        break missingId;
      }

      id = R.id.tpCard;
      TextView tpCard = ViewBindings.findChildViewById(rootView, id);
      if (tpCard == null) {
        break missingId;
      }

      // The root must be a LinearLayout for this cast to succeed.
      return new ItemAdapterTransactionChildBinding((LinearLayout) rootView, auth, maskedPan,
          operation, reference, tpCard);
    }
    // Only a break reaches this point. The id is resolved to its resource name for the
    // NullPointerException message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
