/*
 * Gives typed access to the views of the fragment_transactions layout: three filter buttons inside
 * a toggle group, a type label, an ExpandableListView inside a SwipeRefreshLayout, a RecyclerView
 * and an empty-state text. The inflate overloads inflate the layout and pass its root to bind.
 * bind checks nine ids one at a time, in declaration order, and builds the holder only when every
 * view is found. The first id with no view stops the lookup and is reported by resource name in a
 * NullPointerException. TransactionsFragment in this document uses the swipe container, toggle
 * group, list, type label and empty-state text to show stored transactions.
 */
package com.telvinix.mitpv.nextpay.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.telvinix.mitpv.nextpay.R;

/**
 * Binding for fragment_transactions.
 */
public final class FragmentTransactionsBinding implements ViewBinding {
  /**
   * Holds the root passed to bind after a cast to LinearLayout; getRoot returns it, so a layout
   * whose root is of another type fails at bind with ClassCastException.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton buttonAll;

  @NonNull
  public final MaterialButton buttonCanceled;

  @NonNull
  public final MaterialButton buttonRetail;

  @NonNull
  public final ExpandableListView expandableListView;

  @NonNull
  public final TextView listTransactionType;

  @NonNull
  public final RecyclerView rvTransactions;

  /**
   * TransactionsFragment reloads the list from this container's refresh listener and clears the
   * spinner itself, since the reload is synchronous there.
   */
  @NonNull
  public final SwipeRefreshLayout swipeContainer;

  /**
   * Its checked button id drives which list TransactionsFragment loads; with nothing checked its
   * checkedButtonId is View.NO_ID, which falls to the "all" branch there.
   */
  @NonNull
  public final MaterialButtonToggleGroup toggleButtonTransactions;

  /**
   * Made visible by TransactionsFragment only when the loaded list is empty, and hidden otherwise.
   */
  @NonNull
  public final TextView unsupported;

  private FragmentTransactionsBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton buttonAll, @NonNull MaterialButton buttonCanceled,
      @NonNull MaterialButton buttonRetail, @NonNull ExpandableListView expandableListView,
      @NonNull TextView listTransactionType, @NonNull RecyclerView rvTransactions,
      @NonNull SwipeRefreshLayout swipeContainer,
      @NonNull MaterialButtonToggleGroup toggleButtonTransactions, @NonNull TextView unsupported) {
    this.rootView = rootView;
    this.buttonAll = buttonAll;
    this.buttonCanceled = buttonCanceled;
    this.buttonRetail = buttonRetail;
    this.expandableListView = expandableListView;
    this.listTransactionType = listTransactionType;
    this.rvTransactions = rvTransactions;
    this.swipeContainer = swipeContainer;
    this.toggleButtonTransactions = toggleButtonTransactions;
    this.unsupported = unsupported;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentTransactionsBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with a null parent and no attachment, so the root gets no layout params from a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentTransactionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false to the inflater in all cases, so the root itself is returned for bind;
    // attaching, when asked, is done afterwards with addView, which needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_transactions, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentTransactionsBinding bind(@NonNull View rootView) {
    int id;
    // The labelled block lets each failed lookup jump to the shared error code below while id
    // still names the view that was not found.
    missingId: {
      id = R.id.buttonAll;
      MaterialButton buttonAll = ViewBindings.findChildViewById(rootView, id);
      if (buttonAll == null) {
        break missingId;
      }

      id = R.id.buttonCanceled;
      MaterialButton buttonCanceled = ViewBindings.findChildViewById(rootView, id);
      if (buttonCanceled == null) {
        break missingId;
      }

      id = R.id.buttonRetail;
      MaterialButton buttonRetail = ViewBindings.findChildViewById(rootView, id);
      if (buttonRetail == null) {
        break missingId;
      }

      id = R.id.expandableListView;
      ExpandableListView expandableListView = ViewBindings.findChildViewById(rootView, id);
      if (expandableListView == null) {
        break missingId;
      }

      id = R.id.listTransactionType;
      TextView listTransactionType = ViewBindings.findChildViewById(rootView, id);
      if (listTransactionType == null) {
        break missingId;
      }

      id = R.id.rvTransactions;
      RecyclerView rvTransactions = ViewBindings.findChildViewById(rootView, id);
      if (rvTransactions == null) {
        break missingId;
      }

      id = R.id.swipeContainer;
      SwipeRefreshLayout swipeContainer = ViewBindings.findChildViewById(rootView, id);
      if (swipeContainer == null) {
        break missingId;
      }

      id = R.id.toggleButtonTransactions;
      // Lookups search the root's descendants, so the toggle group and its buttons are each found
      // on their own, independent of nesting.
      MaterialButtonToggleGroup toggleButtonTransactions = ViewBindings.findChildViewById(rootView, id);
      if (toggleButtonTransactions == null) {
        break missingId;
      }

      id = R.id.unsupported;
      TextView unsupported = ViewBindings.findChildViewById(rootView, id);
      if (unsupported == null) {
        break missingId;
      }

      // Reached only after all nine lookups returned non-null views, which is what makes every
      // @NonNull field hold.
      return new FragmentTransactionsBinding((LinearLayout) rootView, buttonAll, buttonCanceled,
          buttonRetail, expandableListView, listTransactionType, rvTransactions, swipeContainer,
          toggleButtonTransactions, unsupported);
    }
    // Only the first missing id is reported; if both buttonAll and unsupported are absent, the
    // message names buttonAll, because it is checked first.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
