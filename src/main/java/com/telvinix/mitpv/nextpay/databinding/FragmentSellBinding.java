/*
 * Gives the sell screen typed access to its payment form. That form includes card, cardholder,
 * CVV, expiry, CLABE, birthday, date and email inputs with their TextInputLayout wrappers, three
 * spinners with labels, two buttons, a tab layout, a scroll view, and two nested bindings for
 * included views. Both inflate overloads funnel into bind. bind looks up twenty-seven children in
 * a fixed order, wraps the two included views in their own binding types, and creates the object
 * only once every lookup has succeeded. If any view is absent, bind throws, naming the first
 * missing id, and no partial object is ever returned.
 */
package com.telvinix.mitpv.nextpay.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.telvinix.mitpv.nextpay.R;

/**
 * @noinspection ALL
 */
public final class FragmentSellBinding implements ViewBinding {
    /**
     * A LinearLayout, because bind casts the given root to that type. getRoot hands this same
     * object back.
     */
    @NonNull
    private final LinearLayout rootView;

    /**
     * Each edit field and its TextInputLayout wrapper, such as birthday and birthdayLayout, are
     * resolved by separate ids. A layout must provide both for bind to succeed.
     */
    @NonNull
    public final TextInputEditText birthday;

    @NonNull
    public final TextInputLayout birthdayLayout;

    @NonNull
    public final TextInputEditText card;

    @NonNull
    public final LinearLayout cardDataLayout;

    @NonNull
    public final TextInputLayout cardLayout;

    @NonNull
    public final TextInputEditText cardholder;

    @NonNull
    public final TextInputLayout cardholderLayout;

    @NonNull
    public final TextInputEditText clabe;

    @NonNull
    public final TextInputLayout clabeLayout;

    @NonNull
    public final TextInputEditText cvv;

    @NonNull
    public final TextInputEditText date;

    @NonNull
    public final TextInputLayout dateContainer;

    @NonNull
    public final TextInputEditText email;

    @NonNull
    public final TextInputEditText expirationDate;

    /**
     * A binding for an included view, not a view. Its inner children are reached through it, while
     * the container holding it is a separate field.
     */
    @NonNull
    public final ViewProgressProcessBinding layoutProgressProcc;

    @NonNull
    public final LinearLayout layoutProgressProccContainer;

    @NonNull
    public final TextView lblBusinessLine;

    @NonNull
    public final TextView lblPromotion;

    @NonNull
    public final TextView lblReferenceType;

    @NonNull
    public final MaterialButton pay;

    @NonNull
    public final MaterialButton paymentLink;

    @NonNull
    public final TabLayout paymentMethodTab;

    /**
     * A descendant of the root, not the root itself. It is found by id like the other children.
     */
    @NonNull
    public final ScrollView scrollView;

    @NonNull
    public final Spinner spnBusinessLine;

    @NonNull
    public final Spinner spnPromotion;

    @NonNull
    public final Spinner spnReferenceType;

    /**
     * Like layoutProgressProcc, this wraps an included view in its own binding type.
     */
    @NonNull
    public final ViewAmountBinding viewAmount;

    /**
     * Private, so bind is the only caller. Many parameters share a type, so swapping two of them
     * in the call from bind would still compile while binding the wrong views; the order must
     * match the field order.
     */
    private FragmentSellBinding(@NonNull LinearLayout rootView, @NonNull TextInputEditText birthday,
            @NonNull TextInputLayout birthdayLayout, @NonNull TextInputEditText card,
            @NonNull LinearLayout cardDataLayout, @NonNull TextInputLayout cardLayout,
            @NonNull TextInputEditText cardholder, @NonNull TextInputLayout cardholderLayout,
            @NonNull TextInputEditText clabe, @NonNull TextInputLayout clabeLayout, @NonNull TextInputEditText cvv,
            @NonNull TextInputEditText date, @NonNull TextInputLayout dateContainer,
            @NonNull TextInputEditText email, @NonNull TextInputEditText expirationDate,
            @NonNull ViewProgressProcessBinding layoutProgressProcc,
            @NonNull LinearLayout layoutProgressProccContainer, @NonNull TextView lblBusinessLine,
            @NonNull TextView lblPromotion, @NonNull TextView lblReferenceType, @NonNull MaterialButton pay,
            @NonNull MaterialButton paymentLink, @NonNull TabLayout paymentMethodTab,
            @NonNull ScrollView scrollView, @NonNull Spinner spnBusinessLine, @NonNull Spinner spnPromotion,
            @NonNull Spinner spnReferenceType, @NonNull ViewAmountBinding viewAmount) {
        this.rootView = rootView;
        this.birthday = birthday;
        this.birthdayLayout = birthdayLayout;
        this.card = card;
        this.cardDataLayout = cardDataLayout;
        this.cardLayout = cardLayout;
        this.cardholder = cardholder;
        this.cardholderLayout = cardholderLayout;
        this.clabe = clabe;
        this.clabeLayout = clabeLayout;
        this.cvv = cvv;
        this.date = date;
        this.dateContainer = dateContainer;
        this.email = email;
        this.expirationDate = expirationDate;
        this.layoutProgressProcc = layoutProgressProcc;
        this.layoutProgressProccContainer = layoutProgressProccContainer;
        this.lblBusinessLine = lblBusinessLine;
        this.lblPromotion = lblPromotion;
        this.lblReferenceType = lblReferenceType;
        this.pay = pay;
        this.paymentLink = paymentLink;
        this.paymentMethodTab = paymentMethodTab;
        this.scrollView = scrollView;
        this.spnBusinessLine = spnBusinessLine;
        this.spnPromotion = spnPromotion;
        this.spnReferenceType = spnReferenceType;
        this.viewAmount = viewAmount;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        // Returns the LinearLayout that bind received, not a freshly inflated view.
        return rootView;
    }

    @NonNull
    public static FragmentSellBinding inflate(@NonNull LayoutInflater inflater) {
        // Without a parent, the inflated root gets no container layout parameters and is left
        // detached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentSellBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent supplies layout parameters only; the inflater is always told not to attach.
        // When attachToParent is true the parent must be non-null, because addView is then called
        // on it.
        View root = inflater.inflate(R.layout.fragment_sell, parent, false);
        if (attachToParent) {
            // Attaching after inflation, rather than inside inflate, keeps the returned root equal
            // to the layout's own root view instead of the parent.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentSellBinding bind(@NonNull View rootView) {
        // Each lookup records its id so that a missing view can be reported after the block.
        int id;
        // Every lookup either passes on to the next one or breaks out, so the return inside the
        // block is reached only when all views were found.
        missingId: {
            id = R.id.birthday;
            // ViewBindings.findChildViewById searches below the root and returns null when no view
            // carries the id. The result is assigned to a typed local, so a view of another type
            // with this id raises a ClassCastException rather than breaking out.
            TextInputEditText birthday = ViewBindings.findChildViewById(rootView, id);
            if (birthday == null) {
                break missingId;
            }

            id = R.id.birthdayLayout;
            TextInputLayout birthdayLayout = ViewBindings.findChildViewById(rootView, id);
            if (birthdayLayout == null) {
                break missingId;
            }

            id = R.id.card;
            TextInputEditText card = ViewBindings.findChildViewById(rootView, id);
            if (card == null) {
                break missingId;
            }

            id = R.id.cardDataLayout;
            LinearLayout cardDataLayout = ViewBindings.findChildViewById(rootView, id);
            if (cardDataLayout == null) {
                break missingId;
            }

            id = R.id.cardLayout;
            TextInputLayout cardLayout = ViewBindings.findChildViewById(rootView, id);
            if (cardLayout == null) {
                break missingId;
            }

            id = R.id.cardholder;
            TextInputEditText cardholder = ViewBindings.findChildViewById(rootView, id);
            if (cardholder == null) {
                break missingId;
            }

            id = R.id.cardholderLayout;
            TextInputLayout cardholderLayout = ViewBindings.findChildViewById(rootView, id);
            if (cardholderLayout == null) {
                break missingId;
            }

            id = R.id.clabe;
            TextInputEditText clabe = ViewBindings.findChildViewById(rootView, id);
            if (clabe == null) {
                break missingId;
            }

            id = R.id.clabeLayout;
            TextInputLayout clabeLayout = ViewBindings.findChildViewById(rootView, id);
            if (clabeLayout == null) {
                break missingId;
            }

            id = R.id.cvv;
            TextInputEditText cvv = ViewBindings.findChildViewById(rootView, id);
            if (cvv == null) {
                break missingId;
            }

            id = R.id.date;
            TextInputEditText date = ViewBindings.findChildViewById(rootView, id);
            if (date == null) {
                break missingId;
            }

            id = R.id.dateContainer;
            TextInputLayout dateContainer = ViewBindings.findChildViewById(rootView, id);
            if (dateContainer == null) {
                break missingId;
            }

            id = R.id.email;
            TextInputEditText email = ViewBindings.findChildViewById(rootView, id);
            if (email == null) {
                break missingId;
            }

            id = R.id.expirationDate;
            TextInputEditText expirationDate = ViewBindings.findChildViewById(rootView, id);
            if (expirationDate == null) {
                break missingId;
            }

            id = R.id.layoutProgressProcc;
            // The included view is fetched as a plain View because its binding type, not a widget
            // type, is what the field stores.
            View layoutProgressProcc = ViewBindings.findChildViewById(rootView, id);
            if (layoutProgressProcc == null) {
                break missingId;
            }
            ViewProgressProcessBinding binding_layoutProgressProcc = ViewProgressProcessBinding.bind(layoutProgressProcc);

            // The container is checked after the nested binding has been built. If the container
            // is absent, that nested binding is discarded when the block is left.
            id = R.id.layoutProgressProccContainer;
            LinearLayout layoutProgressProccContainer = ViewBindings.findChildViewById(rootView, id);
            if (layoutProgressProccContainer == null) {
                break missingId;
            }

            id = R.id.lblBusinessLine;
            TextView lblBusinessLine = ViewBindings.findChildViewById(rootView, id);
            if (lblBusinessLine == null) {
                break missingId;
            }

            id = R.id.lblPromotion;
            TextView lblPromotion = ViewBindings.findChildViewById(rootView, id);
            if (lblPromotion == null) {
                break missingId;
            }

            id = R.id.lblReferenceType;
            TextView lblReferenceType = ViewBindings.findChildViewById(rootView, id);
            if (lblReferenceType == null) {
                break missingId;
            }

            id = R.id.pay;
            MaterialButton pay = ViewBindings.findChildViewById(rootView, id);
            if (pay == null) {
                break missingId;
            }

            id = R.id.paymentLink;
            MaterialButton paymentLink = ViewBindings.findChildViewById(rootView, id);
            if (paymentLink == null) {
                break missingId;
            }

            id = R.id.paymentMethodTab;
            TabLayout paymentMethodTab = ViewBindings.findChildViewById(rootView, id);
            if (paymentMethodTab == null) {
                break missingId;
            }

            id = R.id.scrollView;
            ScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
            if (scrollView == null) {
                break missingId;
            }

            id = R.id.spnBusinessLine;
            Spinner spnBusinessLine = ViewBindings.findChildViewById(rootView, id);
            if (spnBusinessLine == null) {
                break missingId;
            }

            id = R.id.spnPromotion;
            Spinner spnPromotion = ViewBindings.findChildViewById(rootView, id);
            if (spnPromotion == null) {
                break missingId;
            }

            id = R.id.spnReferenceType;
            Spinner spnReferenceType = ViewBindings.findChildViewById(rootView, id);
            if (spnReferenceType == null) {
                break missingId;
            }

            id = R.id.viewAmount;
            View viewAmount = ViewBindings.findChildViewById(rootView, id);
            if (viewAmount == null) {
                break missingId;
            }
            // Built only after the null check above, so the nested bind never receives null.
            ViewAmountBinding binding_viewAmount = ViewAmountBinding.bind(viewAmount);

            // Casts the root to LinearLayout. A root of any other type fails here even after all
            // children have been found.
            return new FragmentSellBinding((LinearLayout) rootView, birthday, birthdayLayout, card,
                    cardDataLayout, cardLayout, cardholder, cardholderLayout, clabe, clabeLayout, cvv,
                    date, dateContainer, email, expirationDate, binding_layoutProgressProcc,
                    layoutProgressProccContainer, lblBusinessLine, lblPromotion, lblReferenceType,
                    pay, paymentLink, paymentMethodTab, scrollView, spnBusinessLine, spnPromotion,
                    spnReferenceType, binding_viewAmount);
        }
        // id keeps the value from the failing lookup, so lookup order decides what is reported. If
        // both email and pay are absent, the message names email, because it is checked first; the
        // resource name then ends in id/email.
        String missingId = rootView.getResources().getResourceName(id);
        // Missing views surface as a NullPointerException carrying the resource name, so callers
        // never receive a binding with null fields.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
