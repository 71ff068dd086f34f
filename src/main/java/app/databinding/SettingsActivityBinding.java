/*
 * Holds typed references to the views of settings_activity: an AppBarLayout with an androidx
 * Toolbar and title text, a ScrollView, a nested ConstraintLayout, and images and texts for the
 * password, pattern-lock and hiding-mode entries, plus a value text for hiding mode. inflate
 * passes the new tree to bind, which finds 18 children by id in a fixed order and then builds the
 * binding. The first child that is missing ends the walk with a NullPointerException naming its
 * resource, so a finished binding has all 19 public fields set.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyvelor.photovault.R;
import com.google.android.material.appbar.AppBarLayout;

public final class SettingsActivityBinding implements ViewBinding {
    /**
     * The inflated root returned by getRoot; bind passes the same object as rootLayout.
     */
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final AppBarLayout appBarLayout;

    @NonNull
    public final AppCompatImageView arrowRightSetPassword;

    @NonNull
    public final AppCompatImageView arrowSetHidingMode;

    @NonNull
    public final AppCompatImageView arrowSetPatternLock;

    @NonNull
    public final AppCompatImageView btnSetHidingMode;

    @NonNull
    public final AppCompatImageView btnSetLockPattern;

    @NonNull
    public final AppCompatImageView btnSetPassword;

    /**
     * A separate ConstraintLayout found by id below the root, unlike rootLayout.
     */
    @NonNull
    public final ConstraintLayout mainSetting;

    /**
     * The root itself, not a child: bind casts rootView and passes it here, so it always equals
     * getRoot().
     */
    @NonNull
    public final ConstraintLayout rootLayout;

    @NonNull
    public final ScrollView scrollView;

    @NonNull
    public final AppCompatImageView separatorSetEncryptOptions;

    @NonNull
    public final AppCompatImageView separatorSetPassword;

    @NonNull
    public final AppCompatImageView separatorSetPatternLock;

    @NonNull
    public final TextView titleSetHidingMode;

    @NonNull
    public final TextView titleSetPassword;

    @NonNull
    public final TextView titleSetPatternLock;

    /**
     * This is the androidx.appcompat Toolbar; a platform android.widget.Toolbar at the toolbar id
     * fails the assignment in bind with ClassCastException.
     */
    @NonNull
    public final Toolbar toolbar;

    @NonNull
    public final TextView toolbarTitle;

    @NonNull
    public final TextView valueSetHidingMode;

    /**
     * Called only from bind. Runs of same-typed parameters, such as the six AppCompatImageViews
     * from arrowRightSetPassword to btnSetPassword, accept swapped arguments without a compile
     * error, so the call in bind must keep this exact order.
     */
    private SettingsActivityBinding(@NonNull ConstraintLayout rootView, @NonNull AppBarLayout appBarLayout,
            @NonNull AppCompatImageView arrowRightSetPassword, @NonNull AppCompatImageView arrowSetHidingMode,
            @NonNull AppCompatImageView arrowSetPatternLock, @NonNull AppCompatImageView btnSetHidingMode,
            @NonNull AppCompatImageView btnSetLockPattern, @NonNull AppCompatImageView btnSetPassword,
            @NonNull ConstraintLayout mainSetting, @NonNull ConstraintLayout rootLayout,
            @NonNull ScrollView scrollView, @NonNull AppCompatImageView separatorSetEncryptOptions,
            @NonNull AppCompatImageView separatorSetPassword, @NonNull AppCompatImageView separatorSetPatternLock,
            @NonNull TextView titleSetHidingMode, @NonNull TextView titleSetPassword,
            @NonNull TextView titleSetPatternLock, @NonNull Toolbar toolbar, @NonNull TextView toolbarTitle,
            @NonNull TextView valueSetHidingMode) {
        this.rootView = rootView;
        this.appBarLayout = appBarLayout;
        this.arrowRightSetPassword = arrowRightSetPassword;
        this.arrowSetHidingMode = arrowSetHidingMode;
        this.arrowSetPatternLock = arrowSetPatternLock;
        this.btnSetHidingMode = btnSetHidingMode;
        this.btnSetLockPattern = btnSetLockPattern;
        this.btnSetPassword = btnSetPassword;
        this.mainSetting = mainSetting;
        this.rootLayout = rootLayout;
        this.scrollView = scrollView;
        this.separatorSetEncryptOptions = separatorSetEncryptOptions;
        this.separatorSetPassword = separatorSetPassword;
        this.separatorSetPatternLock = separatorSetPatternLock;
        this.titleSetHidingMode = titleSetHidingMode;
        this.titleSetPassword = titleSetPassword;
        this.titleSetPatternLock = titleSetPatternLock;
        this.toolbar = toolbar;
        this.toolbarTitle = toolbarTitle;
        this.valueSetHidingMode = valueSetHidingMode;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static SettingsActivityBinding inflate(@NonNull LayoutInflater inflater) {
        // A null parent means LayoutInflater creates no LayoutParams for the root, so its layout_
        // attributes are not applied.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static SettingsActivityBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // attachToRoot is false so the returned view is the layout root; with true the inflater
        // would return parent and bind would inspect the wrong view.
        View root = inflater.inflate(R.layout.settings_activity, parent, false);
        if (attachToParent) {
            // attachToParent true requires a non-null parent, because addView is called on it.
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Works on any existing tree, not only one from inflate, as long as its root is a
     * ConstraintLayout and it holds all 18 ids; lookups search below the root only.
     */
    @NonNull
    public static SettingsActivityBinding bind(@NonNull View rootView) {
        // id holds the last looked-up view so a missing one can be reported by name.
        int id;
        // Each failed lookup breaks out of this block to the error code after it; the only other
        // exit is the return at its end.
        missingId: {
            id = R.id.appbar_layout;
            AppBarLayout appBarLayout = ViewBindings.findChildViewById(rootView, id);
            if (appBarLayout == null) {
                break missingId;
            }

            id = R.id.arrow_right_set_password;
            AppCompatImageView arrowRightSetPassword = ViewBindings.findChildViewById(rootView, id);
            if (arrowRightSetPassword == null) {
                break missingId;
            }

            id = R.id.arrow_set_hiding_mode;
            AppCompatImageView arrowSetHidingMode = ViewBindings.findChildViewById(rootView, id);
            if (arrowSetHidingMode == null) {
                break missingId;
            }

            id = R.id.arrow_set_pattern_lock;
            AppCompatImageView arrowSetPatternLock = ViewBindings.findChildViewById(rootView, id);
            if (arrowSetPatternLock == null) {
                break missingId;
            }

            id = R.id.btn_set_hiding_mode;
            AppCompatImageView btnSetHidingMode = ViewBindings.findChildViewById(rootView, id);
            if (btnSetHidingMode == null) {
                break missingId;
            }

            id = R.id.btn_set_lock_pattern;
            AppCompatImageView btnSetLockPattern = ViewBindings.findChildViewById(rootView, id);
            if (btnSetLockPattern == null) {
                break missingId;
            }

            id = R.id.btn_set_password;
            AppCompatImageView btnSetPassword = ViewBindings.findChildViewById(rootView, id);
            if (btnSetPassword == null) {
                break missingId;
            }

            // The nested layout is found like any child, so without the main_setting id the error
            // names main_setting rather than failing later on use.
            id = R.id.main_setting;
            ConstraintLayout mainSetting = ViewBindings.findChildViewById(rootView, id);
            if (mainSetting == null) {
                break missingId;
            }

            // Taken from the root by cast, with no lookup, so it cannot trigger the missing-view
            // error; a non-ConstraintLayout root throws ClassCastException here instead.
            ConstraintLayout rootLayout = (ConstraintLayout) rootView;

            id = R.id.scroll_view;
            ScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
            if (scrollView == null) {
                break missingId;
            }

            id = R.id.separator_set_encrypt_options;
            AppCompatImageView separatorSetEncryptOptions = ViewBindings.findChildViewById(rootView, id);
            if (separatorSetEncryptOptions == null) {
                break missingId;
            }

            id = R.id.separator_set_password;
            AppCompatImageView separatorSetPassword = ViewBindings.findChildViewById(rootView, id);
            if (separatorSetPassword == null) {
                break missingId;
            }

            id = R.id.separator_set_pattern_lock;
            AppCompatImageView separatorSetPatternLock = ViewBindings.findChildViewById(rootView, id);
            if (separatorSetPatternLock == null) {
                break missingId;
            }

            id = R.id.title_set_hiding_mode;
            TextView titleSetHidingMode = ViewBindings.findChildViewById(rootView, id);
            if (titleSetHidingMode == null) {
                break missingId;
            }

            id = R.id.title_set_password;
            TextView titleSetPassword = ViewBindings.findChildViewById(rootView, id);
            if (titleSetPassword == null) {
                break missingId;
            }

            id = R.id.title_set_pattern_lock;
            TextView titleSetPatternLock = ViewBindings.findChildViewById(rootView, id);
            if (titleSetPatternLock == null) {
                break missingId;
            }

            id = R.id.toolbar;
            Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
            if (toolbar == null) {
                break missingId;
            }

            id = R.id.toolbar_title;
            TextView toolbarTitle = ViewBindings.findChildViewById(rootView, id);
            if (toolbarTitle == null) {
                break missingId;
            }

            id = R.id.value_set_hiding_mode;
            TextView valueSetHidingMode = ViewBindings.findChildViewById(rootView, id);
            if (valueSetHidingMode == null) {
                break missingId;
            }

            // Reached only after all 18 lookups succeed; rootView is cast again here and is the
            // same object as rootLayout.
            return new SettingsActivityBinding((ConstraintLayout) rootView, appBarLayout, arrowRightSetPassword,
                    arrowSetHidingMode, arrowSetPatternLock, btnSetHidingMode, btnSetLockPattern, btnSetPassword,
                    mainSetting, rootLayout, scrollView, separatorSetEncryptOptions, separatorSetPassword,
                    separatorSetPatternLock, titleSetHidingMode, titleSetPassword, titleSetPatternLock, toolbar,
                    toolbarTitle, valueSetHidingMode);
        }
        // id holds the lookup that failed. Example: with every view present except
        // value_set_hiding_mode, the first 17 lookups pass, the last breaks, and the message ends
        // with id/value_set_hiding_mode.
        String missingId = rootView.getResources().getResourceName(id);
        // Thrown rather than returned, so callers never receive a binding with null fields.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
