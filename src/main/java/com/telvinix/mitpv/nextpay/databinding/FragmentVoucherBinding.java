/*
 * Gives typed access to the views of the fragment_voucher layout: an amount row, email and SMS
 * inputs with their buttons, icons and progress bars, a folio field, a carrier spinner and a
 * toggle group. Both inflate overloads inflate the layout without attaching it and then call bind
 * on the result. bind finds sixteen child views by id, in a fixed order, and creates the holder
 * only when all of them exist. The first id with no matching view ends the lookup. That id's
 * resource name is thrown in a NullPointerException, so any layout variant must define every one
 * of these ids.
 */
package com.telvinix.mitpv.nextpay.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.telvinix.mitpv.nextpay.R;

/**
 * Binding for fragment_voucher.
 */
public final class FragmentVoucherBinding implements ViewBinding {
  /**
   * Returned by getRoot; bind casts the given root to LinearLayout, so the layout's top element
   * must be one.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView amount;

  @NonNull
  public final MaterialButton buttonEmail;

  @NonNull
  public final MaterialButton buttonSms;

  @NonNull
  public final MaterialButton buttonVoucher;

  @NonNull
  public final MaterialButton buttonVoucherFinish;

  @NonNull
  public final EditText email;

  @NonNull
  public final EditText folio;

  @NonNull
  public final ImageView imageEmail;

  @NonNull
  public final ImageView imageSms;

  /**
   * A LinearLayout found among the root's descendants, separate from rootView, since the lookup
   * does not match the root itself.
   */
  @NonNull
  public final LinearLayout layoutAmount;

  @NonNull
  public final ProgressBar progressEmail;

  @NonNull
  public final ProgressBar progressSms;

  @NonNull
  public final EditText sms;

  @NonNull
  public final Spinner spnCarrier;

  @NonNull
  public final MaterialButtonToggleGroup toggleButton;

  /**
   * Typed only as View, so any widget kind carrying this id satisfies the lookup; callers get no
   * widget-specific methods through this field.
   */
  @NonNull
  public final View viewSms;

  private FragmentVoucherBinding(@NonNull LinearLayout rootView, @NonNull TextView amount,
      @NonNull MaterialButton buttonEmail, @NonNull MaterialButton buttonSms,
      @NonNull MaterialButton buttonVoucher, @NonNull MaterialButton buttonVoucherFinish,
      @NonNull EditText email, @NonNull EditText folio, @NonNull ImageView imageEmail,
      @NonNull ImageView imageSms, @NonNull LinearLayout layoutAmount,
      @NonNull ProgressBar progressEmail, @NonNull ProgressBar progressSms, @NonNull EditText sms,
      @NonNull Spinner spnCarrier, @NonNull MaterialButtonToggleGroup toggleButton,
      @NonNull View viewSms) {
    this.rootView = rootView;
    this.amount = amount;
    this.buttonEmail = buttonEmail;
    this.buttonSms = buttonSms;
    this.buttonVoucher = buttonVoucher;
    this.buttonVoucherFinish = buttonVoucherFinish;
    this.email = email;
    this.folio = folio;
    this.imageEmail = imageEmail;
    this.imageSms = imageSms;
    this.layoutAmount = layoutAmount;
    this.progressEmail = progressEmail;
    this.progressSms = progressSms;
    this.sms = sms;
    this.spnCarrier = spnCarrier;
    this.toggleButton = toggleButton;
    this.viewSms = viewSms;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentVoucherBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root's layout params are not resolved against a container and
    // nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentVoucherBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches here; when attachToParent is true the root is added afterwards by
    // addView, which requires parent to be non-null.
    View root = inflater.inflate(R.layout.fragment_voucher, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentVoucherBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Lookups run in declaration order, and that order only matters for which id is reported
      // when more than one view is missing.
      id = R.id.amount;
      TextView amount = ViewBindings.findChildViewById(rootView, id);
      if (amount == null) {
        break missingId;
      }

      id = R.id.buttonEmail;
      MaterialButton buttonEmail = ViewBindings.findChildViewById(rootView, id);
      if (buttonEmail == null) {
        break missingId;
      }

      id = R.id.buttonSms;
      MaterialButton buttonSms = ViewBindings.findChildViewById(rootView, id);
      if (buttonSms == null) {
        break missingId;
      }

      id = R.id.buttonVoucher;
      MaterialButton buttonVoucher = ViewBindings.findChildViewById(rootView, id);
      if (buttonVoucher == null) {
        break missingId;
      }

      id = R.id.buttonVoucherFinish;
      MaterialButton buttonVoucherFinish = ViewBindings.findChildViewById(rootView, id);
      if (buttonVoucherFinish == null) {
        break missingId;
      }

      id = R.id.email;
      EditText email = ViewBindings.findChildViewById(rootView, id);
      if (email == null) {
        break missingId;
      }

      id = R.id.folio;
      EditText folio = ViewBindings.findChildViewById(rootView, id);
      if (folio == null) {
        break missingId;
      }

      id = R.id.imageEmail;
      ImageView imageEmail = ViewBindings.findChildViewById(rootView, id);
      if (imageEmail == null) {
        break missingId;
      }

      id = R.id.imageSms;
      ImageView imageSms = ViewBindings.findChildViewById(rootView, id);
      if (imageSms == null) {
        break missingId;
      }

      id = R.id.layoutAmount;
      LinearLayout layoutAmount = ViewBindings.findChildViewById(rootView, id);
      if (layoutAmount == null) {
        break missingId;
      }

      id = R.id.progressEmail;
      ProgressBar progressEmail = ViewBindings.findChildViewById(rootView, id);
      if (progressEmail == null) {
        break missingId;
      }

      id = R.id.progressSms;
      ProgressBar progressSms = ViewBindings.findChildViewById(rootView, id);
      if (progressSms == null) {
        break missingId;
      }

      id = R.id.sms;
      EditText sms = ViewBindings.findChildViewById(rootView, id);
      if (sms == null) {
        break missingId;
      }

      id = R.id.spnCarrier;
      // A Spinner must carry this id; a view of another type with this id fails with
      // ClassCastException when it is assigned, not with the missing-view error.
      Spinner spnCarrier = ViewBindings.findChildViewById(rootView, id);
      if (spnCarrier == null) {
        break missingId;
      }

      id = R.id.toggleButton;
      MaterialButtonToggleGroup toggleButton = ViewBindings.findChildViewById(rootView, id);
      if (toggleButton == null) {
        break missingId;
      }

      id = R.id.viewSms;
      View viewSms = ViewBindings.findChildViewById(rootView, id);
      if (viewSms == null) {
        break missingId;
      }

      // All sixteen lookups succeeded at this point, so every field of the holder is non-null.
      return new FragmentVoucherBinding((LinearLayout) rootView, amount, buttonEmail, buttonSms,
          buttonVoucher, buttonVoucherFinish, email, folio, imageEmail, imageSms, layoutAmount,
          progressEmail, progressSms, sms, spnCarrier, toggleButton, viewSms);
    }
    // Example: if progressSms is missing, the earlier lookups pass, id holds R.id.progressSms, and
    // the thrown message names that resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
