/*
 * Binds the dialog_dcc layout under a LinearLayout root. By name, its fields form local and
 * foreign sets, each with a LinearLayout container, an amount text, a currency text and an accept
 * text, plus a cancel button and an image view. bind resolves all ten children by id in a fixed
 * order. It builds the binding only when every child is present and throws with the first missing
 * id otherwise. inflate builds the tree and routes it through bind, and getRoot returns the root.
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

import com.google.android.material.button.MaterialButton;
import com.telvinix.mitpv.nextpay.R;

public final class DialogDccBinding implements ViewBinding {
  /**
   * Returned by getRoot. bind casts the root to LinearLayout, so the layout's root must be one.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView acceptForeign;

  @NonNull
  public final TextView acceptLocal;

  @NonNull
  public final MaterialButton buttonCancelDcc;

  @NonNull
  public final LinearLayout doForeignDcc;

  @NonNull
  public final LinearLayout doLocalDCC;

  @NonNull
  public final TextView foreignAmount;

  @NonNull
  public final TextView foreignCurrency;

  @NonNull
  public final ImageView iconProcess;

  @NonNull
  public final TextView localAmount;

  @NonNull
  public final TextView localCurrency;

  /**
   * Parameters are positional and six of them are TextView. Swapping two TextView arguments would
   * still compile but would bind views to the wrong fields, so the call in bind must keep this
   * exact order.
   */
  private DialogDccBinding(@NonNull LinearLayout rootView, @NonNull TextView acceptForeign,
      @NonNull TextView acceptLocal, @NonNull MaterialButton buttonCancelDcc,
      @NonNull LinearLayout doForeignDcc, @NonNull LinearLayout doLocalDCC,
      @NonNull TextView foreignAmount, @NonNull TextView foreignCurrency,
      @NonNull ImageView iconProcess, @NonNull TextView localAmount,
      @NonNull TextView localCurrency) {
    this.rootView = rootView;
    this.acceptForeign = acceptForeign;
    this.acceptLocal = acceptLocal;
    this.buttonCancelDcc = buttonCancelDcc;
    this.doForeignDcc = doForeignDcc;
    this.doLocalDCC = doLocalDCC;
    this.foreignAmount = foreignAmount;
    this.foreignCurrency = foreignCurrency;
    this.iconProcess = iconProcess;
    this.localAmount = localAmount;
    this.localCurrency = localCurrency;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogDccBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogDccBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false leaves the root unattached while parent supplies layout params. When
    // attachToParent is true, parent must be non-null for addView.
    View root = inflater.inflate(R.layout.dialog_dcc, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogDccBinding bind(@NonNull View rootView) {
    // Leaves the block at the first missing child view; its id is then reported.
    int id;
    missingId: {
      // id is reassigned before every lookup. If the first five views exist but foreignAmount is
      // missing, the break leaves id at R.id.foreignAmount and that name is reported.
      id = R.id.acceptForeign;
      TextView acceptForeign = ViewBindings.findChildViewById(rootView, id);
      if (acceptForeign == null) {
        break missingId;
      }

      id = R.id.acceptLocal;
      TextView acceptLocal = ViewBindings.findChildViewById(rootView, id);
      if (acceptLocal == null) {
        break missingId;
      }

      id = R.id.buttonCancelDcc;
      MaterialButton buttonCancelDcc = ViewBindings.findChildViewById(rootView, id);
      if (buttonCancelDcc == null) {
        break missingId;
      }

      id = R.id.doForeignDcc;
      LinearLayout doForeignDcc = ViewBindings.findChildViewById(rootView, id);
      if (doForeignDcc == null) {
        break missingId;
      }

      // Spelled doLocalDCC, unlike doForeignDcc. The lookup uses R.id.doLocalDCC exactly, so
      // renaming that layout id means changing this line too.
      id = R.id.doLocalDCC;
      LinearLayout doLocalDCC = ViewBindings.findChildViewById(rootView, id);
      if (doLocalDCC == null) {
        break missingId;
      }

      id = R.id.foreignAmount;
      TextView foreignAmount = ViewBindings.findChildViewById(rootView, id);
      if (foreignAmount == null) {
        break missingId;
      }

      id = R.id.foreignCurrency;
      TextView foreignCurrency = ViewBindings.findChildViewById(rootView, id);
      if (foreignCurrency == null) {
        break missingId;
      }

      id = R.id.icon_process;
      ImageView iconProcess = ViewBindings.findChildViewById(rootView, id);
      if (iconProcess == null) {
        break missingId;
      }

      id = R.id.localAmount;
      TextView localAmount = ViewBindings.findChildViewById(rootView, id);
      if (localAmount == null) {
        break missingId;
      }

      id = R.id.localCurrency;
      TextView localCurrency = ViewBindings.findChildViewById(rootView, id);
      if (localCurrency == null) {
        break missingId;
      }

      // Reached only when all ten lookups returned non-null views. The root cast requires a
      // LinearLayout.
      return new DialogDccBinding((LinearLayout) rootView, acceptForeign, acceptLocal,
          buttonCancelDcc, doForeignDcc, doLocalDCC, foreignAmount, foreignCurrency, iconProcess,
          localAmount, localCurrency);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // The message carries the resource name rather than the raw integer, so the missing view can
    // be identified in the layout.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
