/*
 * Wraps the password recovery layout so callers get its button, two edit fields, two images,
 * label, progress container and a nested progress binding as typed fields instead of repeated
 * lookups. Both inflate overloads end in bind, and bind can also be called directly on a view that
 * is already inflated. bind resolves each child by id in a fixed order and builds the object only
 * when every one is found; otherwise it throws, naming the first id that is absent.
 */
package com.telvinix.mitpv.nextpay.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.telvinix.mitpv.nextpay.R;

/**
 * @noinspection ALL
 */
public final class FragmentPasswordRecoveryBinding implements ViewBinding {
    /**
     * Exposed only through getRoot; it is the same object as frameLayout, because bind passes the
     * root for both.
     */
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final MaterialButton buttonPasswordRecovery;

    @NonNull
    public final EditText emailPasswordRecovery;

    @NonNull
    public final ConstraintLayout frameLayout;

    @NonNull
    public final ImageView imageViewEmail;

    @NonNull
    public final ImageView imageViewPhone;

    /**
     * Holds a binding for the included progress view rather than the view itself, so that view's
     * children are reached through this field.
     */
    @NonNull
    public final ViewProgressProcessBinding layoutProgressProcc;

    @NonNull
    public final EditText phonePasswordRecovery;

    @NonNull
    public final LinearLayout progressBar;

    @NonNull
    public final TextView textView3;

    /**
     * Private, so instances come only from bind, which has already checked every argument for
     * null.
     */
    private FragmentPasswordRecoveryBinding(@NonNull ConstraintLayout rootView,
            @NonNull MaterialButton buttonPasswordRecovery, @NonNull EditText emailPasswordRecovery,
            @NonNull ConstraintLayout frameLayout, @NonNull ImageView imageViewEmail,
            @NonNull ImageView imageViewPhone, @NonNull ViewProgressProcessBinding layoutProgressProcc,
            @NonNull EditText phonePasswordRecovery, @NonNull LinearLayout progressBar,
            @NonNull TextView textView3) {
        this.rootView = rootView;
        this.buttonPasswordRecovery = buttonPasswordRecovery;
        this.emailPasswordRecovery = emailPasswordRecovery;
        this.frameLayout = frameLayout;
        this.imageViewEmail = imageViewEmail;
        this.imageViewPhone = imageViewPhone;
        this.layoutProgressProcc = layoutProgressProcc;
        this.phonePasswordRecovery = phonePasswordRecovery;
        this.progressBar = progressBar;
        this.textView3 = textView3;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentPasswordRecoveryBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates without a parent, so the root gets no layout parameters from a container and is
        // not attached anywhere.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentPasswordRecoveryBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent is passed only so the inflater can build layout parameters for the root.
        // Attaching is always false here and is done by hand below, so when attachToParent is true
        // the parent must be non-null.
        View root = inflater.inflate(R.layout.fragment_password_recovery, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentPasswordRecoveryBinding bind(@NonNull View rootView) {
        // Each lookup records its id so that a missing view can be reported after the block.
        int id;
        missingId: {
            id = R.id.button_password_recovery;
            MaterialButton buttonPasswordRecovery = ViewBindings.findChildViewById(rootView, id);
            if (buttonPasswordRecovery == null) {
                break missingId;
            }

            id = R.id.emailPasswordRecovery;
            EditText emailPasswordRecovery = ViewBindings.findChildViewById(rootView, id);
            if (emailPasswordRecovery == null) {
                break missingId;
            }

            // Not looked up: the root itself is cast and reused. A root that is not a
            // ConstraintLayout fails here with a ClassCastException rather than with the
            // missing-view exception.
            ConstraintLayout frameLayout = (ConstraintLayout) rootView;

            id = R.id.imageViewEmail;
            ImageView imageViewEmail = ViewBindings.findChildViewById(rootView, id);
            if (imageViewEmail == null) {
                break missingId;
            }

            id = R.id.imageViewPhone;
            ImageView imageViewPhone = ViewBindings.findChildViewById(rootView, id);
            if (imageViewPhone == null) {
                break missingId;
            }

            id = R.id.layoutProgressProcc;
            View layoutProgressProcc = ViewBindings.findChildViewById(rootView, id);
            if (layoutProgressProcc == null) {
                break missingId;
            }
            // The included view is found as a plain View and then wrapped in its own binding type,
            // which handles that subtree.
            ViewProgressProcessBinding binding_layoutProgressProcc = ViewProgressProcessBinding.bind(layoutProgressProcc);

            id = R.id.phonePasswordRecovery;
            EditText phonePasswordRecovery = ViewBindings.findChildViewById(rootView, id);
            if (phonePasswordRecovery == null) {
                break missingId;
            }

            id = R.id.progress_bar;
            LinearLayout progressBar = ViewBindings.findChildViewById(rootView, id);
            if (progressBar == null) {
                break missingId;
            }

            id = R.id.textView3;
            TextView textView3 = ViewBindings.findChildViewById(rootView, id);
            if (textView3 == null) {
                break missingId;
            }

            return new FragmentPasswordRecoveryBinding((ConstraintLayout) rootView, buttonPasswordRecovery,
                    emailPasswordRecovery, frameLayout, imageViewEmail, imageViewPhone,
                    binding_layoutProgressProcc, phonePasswordRecovery, progressBar, textView3);
        }
        // Reached only through a break, so id holds the first lookup that returned null. For
        // example, a layout that has the earlier views but lacks the phone field yields a resource
        // name ending in id/phonePasswordRecovery.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
