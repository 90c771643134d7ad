/*
 * Gives callers typed access to the views of the item_adapter_offline_transactions layout: amount,
 * card, date, status, reference and intents texts, the delete and transaction icons, and the
 * layoutTransactions card. Both inflate overloads inflate that layout and pass the new tree to
 * bind. bind resolves each view by id and builds the instance, and it can also wrap a tree that
 * was inflated elsewhere. Every field is final, so an instance keeps the same views for its whole
 * life.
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
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.telvinix.mitpv.nextpay.R;

/**
 * getRoot returns the LinearLayout handed to bind, and every public field points at a view found
 * under it.
 */
public final class ItemAdapterOfflineTransactionsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView amount;

  @NonNull
  public final TextView card;

  @NonNull
  public final TextView date;

  @NonNull
  public final ImageView delete;

  @NonNull
  public final TextView intents;

  @NonNull
  public final CardView layoutTransactions;

  @NonNull
  public final TextView reference;

  @NonNull
  public final TextView status;

  @NonNull
  public final ImageView transactionIcon;

  private ItemAdapterOfflineTransactionsBinding(@NonNull LinearLayout rootView,
      @NonNull TextView amount, @NonNull TextView card, @NonNull TextView date,
      @NonNull ImageView delete, @NonNull TextView intents, @NonNull CardView layoutTransactions,
      @NonNull TextView reference, @NonNull TextView status, @NonNull ImageView transactionIcon) {
    this.rootView = rootView;
    this.amount = amount;
    this.card = card;
    this.date = date;
    this.delete = delete;
    this.intents = intents;
    this.layoutTransactions = layoutTransactions;
    this.reference = reference;
    this.status = status;
    this.transactionIcon = transactionIcon;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemAdapterOfflineTransactionsBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no LayoutParams from a container and is left
    // unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemAdapterOfflineTransactionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent while attachToRoot is false lets the inflater build LayoutParams suited to
    // that parent. Attaching happens separately below, so root stays the layout's own root rather
    // than the parent.
    View root = inflater.inflate(R.layout.item_adapter_offline_transactions, parent, false);
    // When attachToParent is true, parent must be non-null, because addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemAdapterOfflineTransactionsBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the first missing view can be reported.
    int id;
    // A null lookup breaks out of this block with id still set to that view. For example, if date
    // is missing after amount and card were found, id is R.id.date when the error is built.
    missingId: {
      id = R.id.amount;
      TextView amount = ViewBindings.findChildViewById(rootView, id);
      if (amount == null) {
        break missingId;
      }

      id = R.id.card;
      TextView card = ViewBindings.findChildViewById(rootView, id);
      if (card == null) {
        break missingId;
      }

      id = R.id.date;
      TextView date = ViewBindings.findChildViewById(rootView, id);
      if (date == null) {
        break missingId;
      }

      id = R.id.delete;
      ImageView delete = ViewBindings.findChildViewById(rootView, id);
      if (delete == null) {
        break missingId;
      }

      id = R.id.intents;
      TextView intents = ViewBindings.findChildViewById(rootView, id);
      if (intents == null) {
        break missingId;
      }

      id = R.id.layoutTransactions;
      CardView layoutTransactions = ViewBindings.findChildViewById(rootView, id);
      if (layoutTransactions == null) {
        break missingId;
      }

      id = R.id.reference;
      TextView reference = ViewBindings.findChildViewById(rootView, id);
      if (reference == null) {
        break missingId;
      }

      id = R.id.status;
      TextView status = ViewBindings.findChildViewById(rootView, id);
      if (status == null) {
        break missingId;
      }

      id = R.id.transactionIcon;
      ImageView transactionIcon = ViewBindings.findChildViewById(rootView, id);
      if (transactionIcon == null) {
        break missingId;
      }

      // The cast requires the bound root to be a LinearLayout; any other root type throws
      // ClassCastException here.
      return new ItemAdapterOfflineTransactionsBinding((LinearLayout) rootView, amount, card, date,
          delete, intents, layoutTransactions, reference, status, transactionIcon);
    }
    // Reached only through a break. getResourceName turns the numeric id into a readable name for
    // the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
