/*
 * Gives callers typed access to the view_progress_process layout: a labelProgress text, an inner
 * layoutProgress container and a progressBar. The inflate overloads inflate the layout and hand it
 * to bind. bind confirms each view exists, in that order, before building the instance.
 */
package com.telvinix.mitpv.nextpay.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.telvinix.mitpv.nextpay.R;

public final class ViewProgressProcessBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView labelProgress;

  /**
   * A LinearLayout looked up by its own id, so it is a separate view from the root that getRoot
   * returns.
   */
  @NonNull
  public final LinearLayout layoutProgress;

  @NonNull
  public final ProgressBar progressBar;

  private ViewProgressProcessBinding(@NonNull LinearLayout rootView,
      @NonNull TextView labelProgress, @NonNull LinearLayout layoutProgress,
      @NonNull ProgressBar progressBar) {
    this.rootView = rootView;
    this.labelProgress = labelProgress;
    this.layoutProgress = layoutProgress;
    this.progressBar = progressBar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewProgressProcessBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewProgressProcessBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent gives the root suitable LayoutParams. Attaching is done explicitly below and
    // needs a non-null parent when requested.
    View root = inflater.inflate(R.layout.view_progress_process, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewProgressProcessBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the first missing view can be reported.
    int id;
    // On the first null lookup, control leaves this block with id still naming that view. A layout
    // lacking only progressBar gets past the first two checks and reports progressBar.
    missingId: {
      id = R.id.labelProgress;
      TextView labelProgress = ViewBindings.findChildViewById(rootView, id);
      if (labelProgress == null) {
        break missingId;
      }

      id = R.id.layoutProgress;
      LinearLayout layoutProgress = ViewBindings.findChildViewById(rootView, id);
      if (layoutProgress == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      // Both the root and layoutProgress are LinearLayouts, but only the root passes through this
      // cast, which fails for any other root type.
      return new ViewProgressProcessBinding((LinearLayout) rootView, labelProgress, layoutProgress,
          progressBar);
    }
    // Only a break reaches this point. The id's resource name makes the exception message
    // readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
