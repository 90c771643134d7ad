/*
 * Binds the settings screen layout to typed fields: version text and image, an email field with
 * its save button, container and switch, logout and update buttons, a progress indicator, a label
 * and a plain view. Both inflate overloads end in bind. bind checks each of eleven ids in a fixed
 * order and constructs the object only after all of them resolve; the first id that fails is
 * reported in a thrown exception.
 */
package com.telvinix.mitpv.nextpay.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Switch;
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
public final class FragmentSettingsBinding implements ViewBinding {
    /**
     * A ConstraintLayout, since bind casts the root to that type before building the object.
     */
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final TextView appVersion;

    @NonNull
    public final MaterialButton buttonSaveEmail;

    @NonNull
    public final EditText email;

    @NonNull
    public final LinearLayout layoutEmail;

    @NonNull
    public final MaterialButton logout;

    @NonNull
    public final ProgressBar progressCircle;

    /**
     * This is the platform android.widget.Switch, so the layout view with this id must be that
     * class or a subclass of it.
     */
    @NonNull
    public final Switch switchEmail;

    @NonNull
    public final TextView textView2;

    @NonNull
    public final MaterialButton update;

    @NonNull
    public final ImageView version;

    /**
     * Typed as plain View, so any view with this id satisfies the lookup without a type check.
     */
    @NonNull
    public final View view2;

    /**
     * Private, so objects come only from bind after every view has been null-checked.
     */
    private FragmentSettingsBinding(@NonNull ConstraintLayout rootView, @NonNull TextView appVersion,
            @NonNull MaterialButton buttonSaveEmail, @NonNull EditText email,
            @NonNull LinearLayout layoutEmail, @NonNull MaterialButton logout,
            @NonNull ProgressBar progressCircle, @NonNull Switch switchEmail,
            @NonNull TextView textView2, @NonNull MaterialButton update, @NonNull ImageView version,
            @NonNull View view2) {
        this.rootView = rootView;
        this.appVersion = appVersion;
        this.buttonSaveEmail = buttonSaveEmail;
        this.email = email;
        this.layoutEmail = layoutEmail;
        this.logout = logout;
        this.progressCircle = progressCircle;
        this.switchEmail = switchEmail;
        this.textView2 = textView2;
        this.update = update;
        this.version = version;
        this.view2 = view2;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentSettingsBinding inflate(@NonNull LayoutInflater inflater) {
        // Passes no parent, so the root is inflated without container layout parameters and stays
        // detached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentSettingsBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent only shapes the root's layout parameters, because attaching is always false
        // here. With attachToParent true the parent must be non-null, since addView is called on
        // it below.
        View root = inflater.inflate(R.layout.fragment_settings, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentSettingsBinding bind(@NonNull View rootView) {
        // Each lookup records its id so that a missing view can be reported after the block.
        int id;
        // Each lookup sets id before searching, so a break leaves id naming exactly the view that
        // was not found.
        missingId: {
            id = R.id.appVersion;
            // findChildViewById returns null when no descendant of the root has the id. A match of
            // the wrong type raises a ClassCastException on assignment instead of a break.
            TextView appVersion = ViewBindings.findChildViewById(rootView, id);
            if (appVersion == null) {
                break missingId;
            }

            id = R.id.buttonSaveEmail;
            MaterialButton buttonSaveEmail = ViewBindings.findChildViewById(rootView, id);
            if (buttonSaveEmail == null) {
                break missingId;
            }

            id = R.id.email;
            EditText email = ViewBindings.findChildViewById(rootView, id);
            if (email == null) {
                break missingId;
            }

            id = R.id.layoutEmail;
            LinearLayout layoutEmail = ViewBindings.findChildViewById(rootView, id);
            if (layoutEmail == null) {
                break missingId;
            }

            id = R.id.logout;
            MaterialButton logout = ViewBindings.findChildViewById(rootView, id);
            if (logout == null) {
                break missingId;
            }

            id = R.id.progressCircle;
            ProgressBar progressCircle = ViewBindings.findChildViewById(rootView, id);
            if (progressCircle == null) {
                break missingId;
            }

            id = R.id.switchEmail;
            Switch switchEmail = ViewBindings.findChildViewById(rootView, id);
            if (switchEmail == null) {
                break missingId;
            }

            id = R.id.textView2;
            TextView textView2 = ViewBindings.findChildViewById(rootView, id);
            if (textView2 == null) {
                break missingId;
            }

            id = R.id.update;
            MaterialButton update = ViewBindings.findChildViewById(rootView, id);
            if (update == null) {
                break missingId;
            }

            id = R.id.version;
            ImageView version = ViewBindings.findChildViewById(rootView, id);
            if (version == null) {
                break missingId;
            }

            id = R.id.view2;
            View view2 = ViewBindings.findChildViewById(rootView, id);
            if (view2 == null) {
                break missingId;
            }

            // Casting the root to ConstraintLayout fails with a ClassCastException if the layout's
            // root has another type, even when every child was found.
            return new FragmentSettingsBinding((ConstraintLayout) rootView, appVersion, buttonSaveEmail,
                    email, layoutEmail, logout, progressCircle, switchEmail, textView2, update, version,
                    view2);
        }
        // Only reachable through a break. If logout is absent but the four earlier views exist,
        // the name returned here ends in id/logout.
        String missingId = rootView.getResources().getResourceName(id);
        // The failure is thrown as a NullPointerException, so no binding with missing views is
        // ever returned.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
