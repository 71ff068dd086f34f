/*
 * Wraps the drawer_header layout, whose root is a LinearLayout and whose children are not bound.
 * Both inflate overloads end in bind, which null-checks the view and casts it, so a root of any
 * other class fails there with ClassCastException.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.cyvelor.photovault.R;

public final class DrawerHeaderBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    private DrawerHeaderBinding(@NonNull LinearLayout rootView) {
        this.rootView = rootView;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static DrawerHeaderBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DrawerHeaderBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // The inflater never attaches the view; parent, when given, only supplies LayoutParams for
        // the root.
        View root = inflater.inflate(R.layout.drawer_header, parent, false);
        if (attachToParent) {
            // attachToParent true requires a non-null parent, since addView is called on it.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DrawerHeaderBinding bind(@NonNull View rootView) {
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        return new DrawerHeaderBinding((LinearLayout) rootView);
    }
}
