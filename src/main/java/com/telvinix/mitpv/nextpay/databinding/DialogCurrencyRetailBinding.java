/*
 * Binds the dialog_currency_retail layout, a LinearLayout root holding two buttons named mxn and
 * usd. bind looks up both by id and throws a NullPointerException naming the first one missing.
 * inflate builds the tree and passes it to bind, which returns the finished binding.
 */
package com.telvinix.mitpv.nextpay.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.telvinix.mitpv.nextpay.R;

public final class DialogCurrencyRetailBinding implements ViewBinding {
  /**
   * Returned by getRoot. bind's cast requires the layout's root to be a LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton mxn;

  @NonNull
  public final MaterialButton usd;

  private DialogCurrencyRetailBinding(@NonNull LinearLayout rootView, @NonNull MaterialButton mxn,
      @NonNull MaterialButton usd) {
    this.rootView = rootView;
    this.mxn = mxn;
    this.usd = usd;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogCurrencyRetailBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogCurrencyRetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only shapes layout params here. Attaching happens through addView, which needs parent
    // to be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.dialog_currency_retail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogCurrencyRetailBinding bind(@NonNull View rootView) {
    // Leaves the block at the first missing child view; its id is then reported.
    int id;
    missingId: {
      // id is updated before each lookup so the thrown message names the failing view. With mxn
      // present and usd missing, R.id.usd is reported.
      id = R.id.mxn;
      MaterialButton mxn = ViewBindings.findChildViewById(rootView, id);
      if (mxn == null) {
        break missingId;
      }

      id = R.id.usd;
      MaterialButton usd = ViewBindings.findChildViewById(rootView, id);
      if (usd == null) {
        break missingId;
      }

      // Both buttons were found at this point. The cast throws ClassCastException if the root is
      // not a LinearLayout.
      return new DialogCurrencyRetailBinding((LinearLayout) rootView, mxn, usd);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
