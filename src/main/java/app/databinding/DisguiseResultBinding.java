/*
 * Binds the result layout's app icon, app name and two message text views, plus the root itself as
 * container. Inflating loads the layout and passes the root to bind, which checks four ids in a
 * fixed order. The first one absent from the hierarchy stops the lookup and is named in a
 * NullPointerException.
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

public final class DisguiseResultBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView appIcon;

  @NonNull
  public final TextView appName;

  /**
   * Never looked up by id: bind assigns the root view here, so container and getRoot() return the
   * same object.
   */
  @NonNull
  public final ConstraintLayout container;

  @NonNull
  public final TextView message;

  @NonNull
  public final TextView messageBottom;

  private DisguiseResultBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageView appIcon, @NonNull TextView appName,
      @NonNull ConstraintLayout container, @NonNull TextView message,
      @NonNull TextView messageBottom) {
    this.rootView = rootView;
    this.appIcon = appIcon;
    this.appName = appName;
    this.container = container;
    this.message = message;
    this.messageBottom = messageBottom;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DisguiseResultBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent and no attach, so the returned root is detached and the caller adds it to a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DisguiseResultBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(com.cyvelor.photovault.R.layout.disguise_result, parent, false);
    if (attachToParent) {
      // Needs a non-null parent whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DisguiseResultBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the exception.
    int id;
    missingId: {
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

      // A root that is not a ConstraintLayout throws ClassCastException here, and only after the
      // icon and name lookups have already succeeded.
      ConstraintLayout container = (ConstraintLayout) rootView;

      // These two ids come from a different resource class than the ones above, but each must
      // still exist inside rootView's hierarchy.
      id = com.cyvelor.photovault.R.id.message;
      TextView message = ViewBindings.findChildViewById(rootView, id);
      if (message == null) {
        break missingId;
      }

      id = com.cyvelor.photovault.R.id.message_bottom;
      TextView messageBottom = ViewBindings.findChildViewById(rootView, id);
      if (messageBottom == null) {
        break missingId;
      }

      return new DisguiseResultBinding((ConstraintLayout) rootView, appIcon, appName, container,
          message, messageBottom);
    }
    // For example, if only message_bottom is missing, the first three lookups pass, id holds that
    // id, and its full resource name ends the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
