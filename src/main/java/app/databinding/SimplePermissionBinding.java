/*
 * Binds the simple_permission_layout views: two AppCompatImageViews and two TextViews below a
 * ConstraintLayout root. inflate passes the new tree to bind, which looks up the four children by
 * id in a fixed order and throws a NullPointerException naming the first one missing. The root is
 * only cast, never looked up.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyvelor.admoblib.R;

public final class SimplePermissionBinding implements ViewBinding {
    /**
     * The inflated root returned by getRoot; no other field refers to it.
     */
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final AppCompatImageView animImage;

    @NonNull
    public final AppCompatImageView appIcon;

    @NonNull
    public final TextView appName;

    @NonNull
    public final TextView permissionTitle;

    private SimplePermissionBinding(@NonNull ConstraintLayout rootView, @NonNull AppCompatImageView animImage,
            @NonNull AppCompatImageView appIcon, @NonNull TextView appName, @NonNull TextView permissionTitle) {
        this.rootView = rootView;
        this.animImage = animImage;
        this.appIcon = appIcon;
        this.appName = appName;
        this.permissionTitle = permissionTitle;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static SimplePermissionBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static SimplePermissionBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // The layout comes from com.cyvelor.photovault R, while the child ids in bind() come
        // from the imported com.cyvelor.admoblib R.
        View root = inflater.inflate(com.cyvelor.photovault.R.layout.simple_permission_layout, parent, false);
        // attachToParent true requires a non-null parent; attaching by hand after inflating with
        // attachToRoot false keeps root as the layout's own root for bind.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Children are checked in the order anim_image, app_icon, app_name, permission_title, and a
     * child of the wrong class throws ClassCastException at its assignment instead of breaking.
     */
    @NonNull
    public static SimplePermissionBinding bind(@NonNull View rootView) {
        // id holds the last looked-up view so a missing one can be reported by name.
        int id;
        missingId: {
            id = R.id.anim_image;
            AppCompatImageView animImage = ViewBindings.findChildViewById(rootView, id);
            if (animImage == null) {
                break missingId;
            }

            id = R.id.app_icon;
            AppCompatImageView appIcon = ViewBindings.findChildViewById(rootView, id);
            if (appIcon == null) {
                break missingId;
            }

            id = R.id.app_name;
            TextView appName = ViewBindings.findChildViewById(rootView, id);
            if (appName == null) {
                break missingId;
            }

            id = R.id.permission_title;
            TextView permissionTitle = ViewBindings.findChildViewById(rootView, id);
            if (permissionTitle == null) {
                break missingId;
            }

            // The root is cast only here, after all four lookups, so a non-ConstraintLayout root
            // fails with ClassCastException rather than the missing-view error.
            return new SimplePermissionBinding((ConstraintLayout) rootView, animImage, appIcon, appName,
                    permissionTitle);
        }
        // Example: if only app_name is absent, the first two lookups pass, the third breaks with
        // id set to app_name's id, and the message ends with id/app_name.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
