/*
 * Gives typed access to the views of the fragment_otp_validation layout, which is found once from
 * an inflated or already existing root. Both inflate overloads end in bind. bind looks up each
 * required child by id in a fixed order and hands the included progress view to
 * ViewProgressProcessBinding.bind. It builds the holder only when every lookup succeeds. The first
 * id that finds no view is turned into its resource name and thrown as a NullPointerException, so
 * a layout without one of these ids fails when it is bound rather than on first use.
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
import com.telvinix.mitpv.nextpay.R;

/**
 * Binding for fragment_otp_validation.
 */
public final class FragmentOtpValidationBinding implements ViewBinding {
  /**
   * Holds the view passed to bind, cast to LinearLayout, so the layout's top element must be a
   * LinearLayout or bind throws ClassCastException.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton buttonOtpResend;

  @NonNull
  public final MaterialButton buttonOtpValidation;

  @NonNull
  public final ViewProgressProcessBinding layoutProgressProcc;

  @NonNull
  public final EditText otpValidationCode;

  private FragmentOtpValidationBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton buttonOtpResend, @NonNull MaterialButton buttonOtpValidation,
      @NonNull ViewProgressProcessBinding layoutProgressProcc,
      @NonNull EditText otpValidationCode) {
    this.rootView = rootView;
    this.buttonOtpResend = buttonOtpResend;
    this.buttonOtpValidation = buttonOtpValidation;
    this.layoutProgressProcc = layoutProgressProcc;
    this.otpValidationCode = otpValidationCode;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentOtpValidationBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout_* attributes have nothing to resolve against, and the view
    // is left unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentOtpValidationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attach set to false even when the caller asks to attach, so the parent only
    // supplies layout params and bind receives the layout's own root instead of the parent. parent
    // must be non-null when attachToParent is true, because addView is then called on it directly.
    View root = inflater.inflate(R.layout.fragment_otp_validation, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentOtpValidationBinding bind(@NonNull View rootView) {
    int id;
    // Any missing view breaks out of this block with id still holding the id that failed, and the
    // lines after the block report it; the success path returns from inside the block.
    missingId: {
      id = R.id.buttonOtpResend;
      MaterialButton buttonOtpResend = ViewBindings.findChildViewById(rootView, id);
      if (buttonOtpResend == null) {
        break missingId;
      }

      id = R.id.buttonOtpValidation;
      MaterialButton buttonOtpValidation = ViewBindings.findChildViewById(rootView, id);
      if (buttonOtpValidation == null) {
        break missingId;
      }

      id = R.id.layoutProgressProcc;
      View layoutProgressProcc = ViewBindings.findChildViewById(rootView, id);
      if (layoutProgressProcc == null) {
        break missingId;
      }
      // The included layout is bound through its own binding class, so its children are resolved
      // under layoutProgressProcc and not under this root.
      ViewProgressProcessBinding binding_layoutProgressProcc = ViewProgressProcessBinding.bind(layoutProgressProcc);

      id = R.id.otpValidationCode;
      EditText otpValidationCode = ViewBindings.findChildViewById(rootView, id);
      if (otpValidationCode == null) {
        break missingId;
      }

      return new FragmentOtpValidationBinding((LinearLayout) rootView, buttonOtpResend,
          buttonOtpValidation, binding_layoutProgressProcc, otpValidationCode);
    }
    // Example: if buttonOtpValidation is absent, id still equals R.id.buttonOtpValidation, and
    // getResourceName returns the "package:type/entry" form of that id for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
