/*
 * Binds the dialog_date layout: accept and cancel buttons, a DatePicker, and a LinearLayout named
 * initDate, all under a LinearLayout root. bind resolves the four children in that order and
 * builds the binding only if all exist, otherwise throwing with the first missing id. Both inflate
 * overloads end in bind, the short one passing no parent.
 */
package com.telvinix.mitpv.nextpay.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.telvinix.mitpv.nextpay.R;

public final class DialogDateBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton accept;

  @NonNull
  public final MaterialButton cancel;

  @NonNull
  public final DatePicker datepicker;

  /**
   * A container, not a text view. findChildViewById returns its generic type unchecked, so a
   * different view type under R.id.initDate would throw ClassCastException when assigned in bind.
   */
  @NonNull
  public final LinearLayout initDate;

  private DialogDateBinding(@NonNull LinearLayout rootView, @NonNull MaterialButton accept,
      @NonNull MaterialButton cancel, @NonNull DatePicker datepicker,
      @NonNull LinearLayout initDate) {
    this.rootView = rootView;
    this.accept = accept;
    this.cancel = cancel;
    this.datepicker = datepicker;
    this.initDate = initDate;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogDateBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogDateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching. addView below attaches it only when asked, and then parent must
    // be non-null.
    View root = inflater.inflate(R.layout.dialog_date, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogDateBinding bind(@NonNull View rootView) {
    // Leaves the block at the first missing child view; its id is then reported.
    int id;
    missingId: {
      id = R.id.accept;
      MaterialButton accept = ViewBindings.findChildViewById(rootView, id);
      if (accept == null) {
        break missingId;
      }

      id = R.id.cancel;
      MaterialButton cancel = ViewBindings.findChildViewById(rootView, id);
      if (cancel == null) {
        break missingId;
      }

      // datepicker is looked up third, so it is reported only when both buttons were found first.
      id = R.id.datepicker;
      DatePicker datepicker = ViewBindings.findChildViewById(rootView, id);
      if (datepicker == null) {
        break missingId;
      }

      id = R.id.initDate;
      LinearLayout initDate = ViewBindings.findChildViewById(rootView, id);
      if (initDate == null) {
        break missingId;
      }

      // All four children are non-null here, and the root must be a LinearLayout for the cast to
      // succeed.
      return new DialogDateBinding((LinearLayout) rootView, accept, cancel, datepicker, initDate);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
