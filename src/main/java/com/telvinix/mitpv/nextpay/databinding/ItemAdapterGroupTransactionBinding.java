/*
 * Gives typed access to the views of the item_adapter_group_transaction layout: amount, date and
 * tpOperation texts plus a transactionIcon image. Both inflate overloads end in bind. bind looks
 * up these four children by id, in order. It builds the holder when all are present and otherwise
 * throws a NullPointerException naming the first missing id.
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

import com.telvinix.mitpv.nextpay.R;

/**
 * Binding for item_adapter_group_transaction.
 */
public final class ItemAdapterGroupTransactionBinding implements ViewBinding {
  /**
   * Set from the view passed to bind after a cast to LinearLayout; getRoot returns it, so the
   * layout's root must be a LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView amount;

  @NonNull
  public final TextView date;

  @NonNull
  public final TextView tpOperation;

  /**
   * Must be an ImageView; a view of another type with this id fails with ClassCastException
   * instead of the missing-view error.
   */
  @NonNull
  public final ImageView transactionIcon;

  private ItemAdapterGroupTransactionBinding(@NonNull LinearLayout rootView,
      @NonNull TextView amount, @NonNull TextView date, @NonNull TextView tpOperation,
      @NonNull ImageView transactionIcon) {
    this.rootView = rootView;
    this.amount = amount;
    this.date = date;
    this.tpOperation = tpOperation;
    this.transactionIcon = transactionIcon;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemAdapterGroupTransactionBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses no parent and no attachment, so the item's layout params are not resolved against a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemAdapterGroupTransactionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches here; when attachToParent is true, addView is called afterwards,
    // which needs a non-null parent.
    View root = inflater.inflate(R.layout.item_adapter_group_transaction, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemAdapterGroupTransactionBinding bind(@NonNull View rootView) {
    int id;
    // The labelled block sends each failed lookup to the shared error code below while id still
    // holds the missing view's id.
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

      id = R.id.tpOperation;
      TextView tpOperation = ViewBindings.findChildViewById(rootView, id);
      if (tpOperation == null) {
        break missingId;
      }

      id = R.id.transactionIcon;
      ImageView transactionIcon = ViewBindings.findChildViewById(rootView, id);
      if (transactionIcon == null) {
        break missingId;
      }

      // Only reached when all four views were found, which keeps every @NonNull field non-null.
      return new ItemAdapterGroupTransactionBinding((LinearLayout) rootView, amount, date,
          tpOperation, transactionIcon);
    }
    // Example: if tpOperation is missing, id equals R.id.tpOperation and the message names that
    // resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
