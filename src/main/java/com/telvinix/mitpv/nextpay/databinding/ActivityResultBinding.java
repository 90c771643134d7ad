/*
 * Exposes the eleven views of the activity_result layout as typed fields over a ConstraintLayout
 * root: six TextViews, two ImageViews, a CardView, a LinearLayout and a MaterialButton. Creation
 * always goes through bind, whether a caller inflates here or passes an existing root. bind
 * resolves each id in turn and calls the private constructor only after the last one, so a
 * returned binding has every field set.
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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.telvinix.mitpv.nextpay.R;

public final class ActivityResultBinding implements ViewBinding {
  /**
   * Private and reachable only through getRoot, which returns it as a ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView amount;

  @NonNull
  public final MaterialButton buttonContinue;

  /**
   * Declared as CardView, so the view with id data_approved must be a CardView or a subclass. The
   * generic lookup in bind is unchecked, so a view of another type shows up as a
   * ClassCastException at the assignment.
   */
  @NonNull
  public final CardView dataApproved;

  @NonNull
  public final TextView date;

  @NonNull
  public final ImageView iconResult;

  @NonNull
  public final TextView labelExtraInfo;

  @NonNull
  public final TextView labelResponse;

  @NonNull
  public final TextView noAuth;

  @NonNull
  public final TextView token;

  @NonNull
  public final ImageView tokenClipboard;

  @NonNull
  public final LinearLayout tokenData;

  private ActivityResultBinding(@NonNull ConstraintLayout rootView, @NonNull TextView amount,
      @NonNull MaterialButton buttonContinue, @NonNull CardView dataApproved,
      @NonNull TextView date, @NonNull ImageView iconResult, @NonNull TextView labelExtraInfo,
      @NonNull TextView labelResponse, @NonNull TextView noAuth, @NonNull TextView token,
      @NonNull ImageView tokenClipboard, @NonNull LinearLayout tokenData) {
    this.rootView = rootView;
    this.amount = amount;
    this.buttonContinue = buttonContinue;
    this.dataApproved = dataApproved;
    this.date = date;
    this.iconResult = iconResult;
    this.labelExtraInfo = labelExtraInfo;
    this.labelResponse = labelResponse;
    this.noAuth = noAuth;
    this.token = token;
    this.tokenClipboard = tokenClipboard;
    this.tokenData = tokenData;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityResultBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent means the root is neither attached nor given layout parameters from a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityResultBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is done here by hand, so a true attachToParent with a null parent fails on
    // addView.
    View root = inflater.inflate(R.layout.activity_result, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityResultBinding bind(@NonNull View rootView) {
    // Each lookup stores its id first so a missing view can be reported by name.
    int id;
    // Lookups stop at the first null and leave this block. For example, if only label_response
    // were absent, the six lookups before it succeed, the seventh breaks, and token and the
    // lookups after it are never tried.
    missingId: {
      id = R.id.amount;
      TextView amount = ViewBindings.findChildViewById(rootView, id);
      if (amount == null) {
        break missingId;
      }

      id = R.id.button_continue;
      MaterialButton buttonContinue = ViewBindings.findChildViewById(rootView, id);
      if (buttonContinue == null) {
        break missingId;
      }

      id = R.id.data_approved;
      CardView dataApproved = ViewBindings.findChildViewById(rootView, id);
      if (dataApproved == null) {
        break missingId;
      }

      id = R.id.date;
      TextView date = ViewBindings.findChildViewById(rootView, id);
      if (date == null) {
        break missingId;
      }

      id = R.id.icon_result;
      ImageView iconResult = ViewBindings.findChildViewById(rootView, id);
      if (iconResult == null) {
        break missingId;
      }

      id = R.id.label_extra_info;
      TextView labelExtraInfo = ViewBindings.findChildViewById(rootView, id);
      if (labelExtraInfo == null) {
        break missingId;
      }

      id = R.id.label_response;
      TextView labelResponse = ViewBindings.findChildViewById(rootView, id);
      if (labelResponse == null) {
        break missingId;
      }

      id = R.id.no_auth;
      TextView noAuth = ViewBindings.findChildViewById(rootView, id);
      if (noAuth == null) {
        break missingId;
      }

      id = R.id.token;
      TextView token = ViewBindings.findChildViewById(rootView, id);
      if (token == null) {
        break missingId;
      }

      id = R.id.token_clipboard;
      ImageView tokenClipboard = ViewBindings.findChildViewById(rootView, id);
      if (tokenClipboard == null) {
        break missingId;
      }

      id = R.id.token_data;
      LinearLayout tokenData = ViewBindings.findChildViewById(rootView, id);
      if (tokenData == null) {
        break missingId;
      }

      // Arguments follow the constructor's parameter order, and several share the type TextView,
      // so a reordering here would compile yet bind the wrong views.
      return new ActivityResultBinding((ConstraintLayout) rootView, amount, buttonContinue,
          dataApproved, date, iconResult, labelExtraInfo, labelResponse, noAuth, token,
          tokenClipboard, tokenData);
    }
    // Runs only after a break, with id set to the failed lookup, and reports that id's full
    // resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
