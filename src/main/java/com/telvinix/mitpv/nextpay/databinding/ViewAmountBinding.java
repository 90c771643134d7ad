/*
 * Gives callers typed access to the view_amount layout: an amount EditText, a currency
 * MaterialButton, and a reference TextInputEditText with its TextInputLayout. The inflate
 * overloads inflate the layout and hand it to bind. bind resolves the four views in order and
 * builds the instance only when all of them are present.
 */
package com.telvinix.mitpv.nextpay.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.telvinix.mitpv.nextpay.R;

public final class ViewAmountBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EditText amount;

  @NonNull
  public final MaterialButton currency;

  @NonNull
  public final TextInputEditText reference;

  @NonNull
  public final TextInputLayout referenceLayout;

  /**
   * Called only from bind, after all four lookups have succeeded.
   */
  private ViewAmountBinding(@NonNull LinearLayout rootView, @NonNull EditText amount,
      @NonNull MaterialButton currency, @NonNull TextInputEditText reference,
      @NonNull TextInputLayout referenceLayout) {
    this.rootView = rootView;
    this.amount = amount;
    this.currency = currency;
    this.reference = reference;
    this.referenceLayout = referenceLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewAmountBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewAmountBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent without attaching gives the root matching LayoutParams. The
    // optional attach below calls addView, so it needs a non-null parent.
    View root = inflater.inflate(R.layout.view_amount, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewAmountBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the first missing view can be reported.
    int id;
    // The first lookup that returns null ends the block, leaving id at that view. For example, a
    // missing currency button stops here before reference is searched.
    missingId: {
      id = R.id.amount;
      EditText amount = ViewBindings.findChildViewById(rootView, id);
      if (amount == null) {
        break missingId;
      }

      id = R.id.currency;
      MaterialButton currency = ViewBindings.findChildViewById(rootView, id);
      if (currency == null) {
        break missingId;
      }

      id = R.id.reference;
      TextInputEditText reference = ViewBindings.findChildViewById(rootView, id);
      if (reference == null) {
        break missingId;
      }

      id = R.id.referenceLayout;
      // referenceLayout is looked up separately from reference, so both must exist in the layout
      // even though they are related widgets.
      TextInputLayout referenceLayout = ViewBindings.findChildViewById(rootView, id);
      if (referenceLayout == null) {
        break missingId;
      }

      // The root must be a LinearLayout; any other type fails the cast.
      return new ViewAmountBinding((LinearLayout) rootView, amount, currency, reference,
          referenceLayout);
    }
    // Only a break reaches this point. The id is converted to its resource name for the error
    // text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
