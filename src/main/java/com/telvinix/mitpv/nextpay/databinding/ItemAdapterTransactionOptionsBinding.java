/*
 * Gives callers typed access to the imageSell icon and titleSell text of the
 * item_adapter_transaction_options layout. inflate creates the tree and delegates to bind, which
 * checks that both views exist before building the instance.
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

public final class ItemAdapterTransactionOptionsBinding implements ViewBinding {
  /**
   * The LinearLayout root that getRoot returns.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView imageSell;

  @NonNull
  public final TextView titleSell;

  private ItemAdapterTransactionOptionsBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView imageSell, @NonNull TextView titleSell) {
    this.rootView = rootView;
    this.imageSell = imageSell;
    this.titleSell = titleSell;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemAdapterTransactionOptionsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemAdapterTransactionOptionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used for LayoutParams only; addView below attaches the root when asked, so
    // parent must then be non-null.
    View root = inflater.inflate(R.layout.item_adapter_transaction_options, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemAdapterTransactionOptionsBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the first missing view can be reported.
    int id;
    // imageSell is checked first, so if both views are missing the message names imageSell.
    missingId: {
      id = R.id.imageSell;
      ImageView imageSell = ViewBindings.findChildViewById(rootView, id);
      if (imageSell == null) {
        break missingId;
      }

      id = R.id.titleSell;
      TextView titleSell = ViewBindings.findChildViewById(rootView, id);
      if (titleSell == null) {
        break missingId;
      }

      // This cast fails with ClassCastException if the bound root is not a LinearLayout.
      return new ItemAdapterTransactionOptionsBinding((LinearLayout) rootView, imageSell,
          titleSell);
    }
    // Only a break reaches this point, with id still naming the view whose lookup returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
