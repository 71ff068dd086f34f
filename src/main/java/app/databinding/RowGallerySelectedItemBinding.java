/*
 * Binds a small selected-item row made of a ShapedImageView for the item and a close icon, inside
 * a ConstraintLayout root. bind requires both children, looking up the close icon first. If either
 * is missing, it throws with that ID's resource name.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyvelor.photovault.R;
import com.cyvelor.photovault.widget.ShapedImageView;

public final class RowGallerySelectedItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout root;

  @NonNull
  public final AppCompatImageView imgClose;

  @NonNull
  public final ShapedImageView imgItem;

  private RowGallerySelectedItemBinding(@NonNull ConstraintLayout root,
      @NonNull AppCompatImageView imgClose, @NonNull ShapedImageView imgItem) {
    this.root = root;
    this.imgClose = imgClose;
    this.imgItem = imgItem;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return root;
  }

  @NonNull
  public static RowGallerySelectedItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RowGallerySelectedItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, if given, is used only for layout params. Attaching happens below when requested
    // and then needs a non-null parent.
    View root = inflater.inflate(R.layout.row_gallery_selected_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RowGallerySelectedItemBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.img_close;
      AppCompatImageView imgClose = ViewBindings.findChildViewById(rootView, id);
      if (imgClose == null) {
        break missingId;
      }

      id = R.id.img_item;
      // The app's ShapedImageView type. A view with this ID of another class fails the assignment
      // with ClassCastException.
      ShapedImageView imgItem = ViewBindings.findChildViewById(rootView, id);
      if (imgItem == null) {
        break missingId;
      }

      // Both children were found. The cast requires the row's root to be a ConstraintLayout.
      return new RowGallerySelectedItemBinding((ConstraintLayout) rootView, imgClose, imgItem);
    }
    // Names the missing view from the ID left in id by the last lookup.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
