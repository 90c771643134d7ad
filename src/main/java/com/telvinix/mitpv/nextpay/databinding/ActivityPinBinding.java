/*
 * Binds the activity_pin layout to nineteen typed child views and its ConstraintLayout root: an
 * ImageButton named finger, a TextView, a LinearLayout, twelve MaterialButtons (num, num0 to num9
 * and numx) and four EditTexts pin1 to pin4. inflate builds the tree from R.layout.activity_pin
 * and passes the root to bind. bind looks up all nineteen ids in field order and builds the
 * instance only when every lookup succeeds; otherwise it throws, naming the first absent id. Every
 * view field is final and set once in the constructor.
 */
package com.telvinix.mitpv.nextpay.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.telvinix.mitpv.nextpay.R;

public final class ActivityPinBinding implements ViewBinding {
  /**
   * Held privately and returned through getRoot; its type is fixed by the cast in bind, so a
   * layout whose root is not a ConstraintLayout fails there rather than here.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageButton finger;

  @NonNull
  public final TextView labelAccess;

  @NonNull
  public final LinearLayout linearLayout;

  /**
   * Twelve MaterialButton fields follow: num, num0 to num9 and numx. Each is bound to its own id,
   * and each must exist in the layout or bind throws.
   */
  @NonNull
  public final MaterialButton num;

  @NonNull
  public final MaterialButton num0;

  @NonNull
  public final MaterialButton num1;

  @NonNull
  public final MaterialButton num2;

  @NonNull
  public final MaterialButton num3;

  @NonNull
  public final MaterialButton num4;

  @NonNull
  public final MaterialButton num5;

  @NonNull
  public final MaterialButton num6;

  @NonNull
  public final MaterialButton num7;

  @NonNull
  public final MaterialButton num8;

  @NonNull
  public final MaterialButton num9;

  @NonNull
  public final MaterialButton numx;

  /**
   * pin1 to pin4 are four separate EditText fields bound in numeric order; this class only holds
   * the references and ties no behaviour between them.
   */
  @NonNull
  public final EditText pin1;

  @NonNull
  public final EditText pin2;

  @NonNull
  public final EditText pin3;

  @NonNull
  public final EditText pin4;

  /**
   * Takes all nineteen views by position, and many share the type MaterialButton or EditText, so
   * swapping two arguments in bind would still compile while binding the wrong widgets.
   */
  private ActivityPinBinding(@NonNull ConstraintLayout rootView, @NonNull ImageButton finger,
      @NonNull TextView labelAccess, @NonNull LinearLayout linearLayout,
      @NonNull MaterialButton num, @NonNull MaterialButton num0, @NonNull MaterialButton num1,
      @NonNull MaterialButton num2, @NonNull MaterialButton num3, @NonNull MaterialButton num4,
      @NonNull MaterialButton num5, @NonNull MaterialButton num6, @NonNull MaterialButton num7,
      @NonNull MaterialButton num8, @NonNull MaterialButton num9, @NonNull MaterialButton numx,
      @NonNull EditText pin1, @NonNull EditText pin2, @NonNull EditText pin3,
      @NonNull EditText pin4) {
    this.rootView = rootView;
    this.finger = finger;
    this.labelAccess = labelAccess;
    this.linearLayout = linearLayout;
    this.num = num;
    this.num0 = num0;
    this.num1 = num1;
    this.num2 = num2;
    this.num3 = num3;
    this.num4 = num4;
    this.num5 = num5;
    this.num6 = num6;
    this.num7 = num7;
    this.num8 = num8;
    this.num9 = num9;
    this.numx = numx;
    this.pin1 = pin1;
    this.pin2 = pin2;
    this.pin3 = pin3;
    this.pin4 = pin4;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPinBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPinBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is inflated unattached and added afterwards, so bind receives it whether or not it
    // was attached; with attachToParent true the parent must be non-null.
    View root = inflater.inflate(R.layout.activity_pin, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPinBinding bind(@NonNull View rootView) {
    // Each lookup stores its id first so a missing view can be reported by name.
    int id;
    // Each failed lookup breaks here with id still holding that view's id. For example, if the
    // layout lacked only R.id.num5, the nine lookups before it succeed, the tenth returns null,
    // the exception names num5's resource, and pin1 to pin4 are never searched.
    missingId: {
      id = R.id.finger;
      ImageButton finger = ViewBindings.findChildViewById(rootView, id);
      if (finger == null) {
        break missingId;
      }

      id = R.id.label_access;
      TextView labelAccess = ViewBindings.findChildViewById(rootView, id);
      if (labelAccess == null) {
        break missingId;
      }

      id = R.id.linearLayout;
      LinearLayout linearLayout = ViewBindings.findChildViewById(rootView, id);
      if (linearLayout == null) {
        break missingId;
      }

      id = R.id.num;
      MaterialButton num = ViewBindings.findChildViewById(rootView, id);
      if (num == null) {
        break missingId;
      }

      id = R.id.num0;
      MaterialButton num0 = ViewBindings.findChildViewById(rootView, id);
      if (num0 == null) {
        break missingId;
      }

      id = R.id.num1;
      MaterialButton num1 = ViewBindings.findChildViewById(rootView, id);
      if (num1 == null) {
        break missingId;
      }

      id = R.id.num2;
      MaterialButton num2 = ViewBindings.findChildViewById(rootView, id);
      if (num2 == null) {
        break missingId;
      }

      id = R.id.num3;
      MaterialButton num3 = ViewBindings.findChildViewById(rootView, id);
      if (num3 == null) {
        break missingId;
      }

      id = R.id.num4;
      MaterialButton num4 = ViewBindings.findChildViewById(rootView, id);
      if (num4 == null) {
        break missingId;
      }

      id = R.id.num5;
      MaterialButton num5 = ViewBindings.findChildViewById(rootView, id);
      if (num5 == null) {
        break missingId;
      }

      id = R.id.num6;
      MaterialButton num6 = ViewBindings.findChildViewById(rootView, id);
      if (num6 == null) {
        break missingId;
      }

      id = R.id.num7;
      MaterialButton num7 = ViewBindings.findChildViewById(rootView, id);
      if (num7 == null) {
        break missingId;
      }

      id = R.id.num8;
      MaterialButton num8 = ViewBindings.findChildViewById(rootView, id);
      if (num8 == null) {
        break missingId;
      }

      id = R.id.num9;
      MaterialButton num9 = ViewBindings.findChildViewById(rootView, id);
      if (num9 == null) {
        break missingId;
      }

      id = R.id.numx;
      MaterialButton numx = ViewBindings.findChildViewById(rootView, id);
      if (numx == null) {
        break missingId;
      }

      id = R.id.pin1;
      EditText pin1 = ViewBindings.findChildViewById(rootView, id);
      if (pin1 == null) {
        break missingId;
      }

      id = R.id.pin2;
      EditText pin2 = ViewBindings.findChildViewById(rootView, id);
      if (pin2 == null) {
        break missingId;
      }

      id = R.id.pin3;
      EditText pin3 = ViewBindings.findChildViewById(rootView, id);
      if (pin3 == null) {
        break missingId;
      }

      id = R.id.pin4;
      EditText pin4 = ViewBindings.findChildViewById(rootView, id);
      if (pin4 == null) {
        break missingId;
      }

      // Reached only when all nineteen lookups returned non-null; the cast assumes the inflated
      // root is a ConstraintLayout and throws ClassCastException otherwise.
      return new ActivityPinBinding((ConstraintLayout) rootView, finger, labelAccess, linearLayout,
          num, num0, num1, num2, num3, num4, num5, num6, num7, num8, num9, numx, pin1, pin2, pin3,
          pin4);
    }
    // getResourceName converts the integer id back to the resource's full name, so the
    // NullPointerException message shows the layout's id name instead of a number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
