/*
 * Gives typed access to the views of the item_adapter_group_ban_transaction layout: amount, date,
 * reference and time texts and a transactionCard container. The inflate overloads inflate the
 * layout and pass its root to bind. bind looks up the five children by id in order and creates the
 * holder only when all five are present. Otherwise it throws a NullPointerException that names the
 * first missing id.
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

/**
 * Binding for item_adapter_group_ban_transaction.
 */
public final class ItemAdapterGroupBanTransactionBinding implements ViewBinding {
  /**
   * Set from the view given to bind after a cast to LinearLayout; getRoot returns this same
   * object.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView amount;

  @NonNull
  public final TextView date;

  @NonNull
  public final TextView reference;

  @NonNull
  public final TextView time;

  /**
   * Found among the root's descendants, so it is a nested LinearLayout and never the root itself.
   */
  @NonNull
  public final LinearLayout transactionCard;

  private ItemAdapterGroupBanTransactionBinding(@NonNull LinearLayout rootView,
      @NonNull TextView amount, @NonNull TextView date, @NonNull TextView reference,
      @NonNull TextView time, @NonNull LinearLayout transactionCard) {
    this.rootView = rootView;
    this.amount = amount;
    this.date = date;
    this.reference = reference;
    this.time = time;
    this.transactionCard = transactionCard;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemAdapterGroupBanTransactionBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses no parent and no attachment, so the item's layout params are not resolved against a
    // list container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemAdapterGroupBanTransactionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates unattached; with attachToParent true the root is then added by addView, so
    // parent must not be null in that case.
    View root = inflater.inflate(R.layout.item_adapter_group_ban_transaction, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemAdapterGroupBanTransactionBinding bind(@NonNull View rootView) {
    int id;
    // A failed lookup leaves this block with id set to the missing view's id, which the lines
    // below turn into the error message.
    missingId: {
      id = R.id.amount;
      TextView amount = ViewBindings.findChildViewById(rootView, id);
      if (amount == null) {
        break missingId;
      }

      id = R.id.date;
      TextView date = ViewBindings.findChildViewById(rootView, id);
      if (date == null) {
        break missingId;
      }

      id = R.id.reference;
      TextView reference = ViewBindings.findChildViewById(rootView, id);
      if (reference == null) {
        break missingId;
      }

      id = R.id.time;
      TextView time = ViewBindings.findChildViewById(rootView, id);
      if (time == null) {
        break missingId;
      }

      id = R.id.transactionCard;
      LinearLayout transactionCard = ViewBindings.findChildViewById(rootView, id);
      if (transactionCard == null) {
        break missingId;
      }

      // Reached only when all five lookups found views.
      return new ItemAdapterGroupBanTransactionBinding((LinearLayout) rootView, amount, date,
          reference, time, transactionCard);
    }
    // getResourceName returns the "package:type/entry" form of the id, so the message names the
    // view rather than a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
