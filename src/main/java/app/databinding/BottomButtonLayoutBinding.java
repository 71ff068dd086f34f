/*
 * Gives callers the icon and title of the bottom button layout as typed, non-null fields in place
 * of repeated id lookups. Either inflate overload loads the layout and passes its root to bind.
 * bind finds each child by id in a fixed order, then either builds the binding or throws a
 * NullPointerException naming the first id it could not find.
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

import com.cyvelor.photovault.R;

public final class BottomButtonLayoutBinding implements ViewBinding {
  /**
   * Held privately and handed out only through getRoot, which the ViewBinding interface asks for.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView galleryButtonIcon;

  @NonNull
  public final TextView galleryButtonTitle;

  private BottomButtonLayoutBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageView galleryButtonIcon, @NonNull TextView galleryButtonTitle) {
    this.rootView = rootView;
    this.galleryButtonIcon = galleryButtonIcon;
    this.galleryButtonTitle = galleryButtonTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BottomButtonLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BottomButtonLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed so it can supply layout params for the root, but attaching is left to
    // the branch below.
    View root = inflater.inflate(R.layout.bottom_button_layout, parent, false);
    if (attachToParent) {
      // A null parent with attachToParent true fails here, so callers must pass a parent whenever
      // they ask to attach.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BottomButtonLayoutBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the exception.
    int id;
    // Any failed lookup breaks out of this block, skipping the constructor and falling through to
    // the throw.
    missingId: {
      id = R.id.gallery_button_icon;
      AppCompatImageView galleryButtonIcon = ViewBindings.findChildViewById(rootView, id);
      if (galleryButtonIcon == null) {
        break missingId;
      }

      id = R.id.gallery_button_title;
      TextView galleryButtonTitle = ViewBindings.findChildViewById(rootView, id);
      if (galleryButtonTitle == null) {
        break missingId;
      }

      return new BottomButtonLayoutBinding((ConstraintLayout) rootView, galleryButtonIcon,
          galleryButtonTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
