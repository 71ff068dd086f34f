/*
 * Binds a file selection row: two image views, a shaped icon and two text views, with the root
 * doubling as container. inflate loads row_select_file and passes the root to bind. bind checks
 * five ids in order, fills container from the root cast, and throws a NullPointerException naming
 * the first id not found.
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
import com.cyvelor.photovault.widget.ShapedImageView;

public final class RowSelectFileBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView imgCheckbox;

  @NonNull
  public final AppCompatImageView imgSdcard;

  /**
   * Same object as the root: bind fills it by casting rootView, not by an id lookup.
   */
  @NonNull
  public final ConstraintLayout container;

  @NonNull
  public final ShapedImageView rowIcon;

  @NonNull
  public final TextView rowTitle;

  @NonNull
  public final TextView tvPath;

  private RowSelectFileBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageView imgCheckbox, @NonNull AppCompatImageView imgSdcard,
      @NonNull ConstraintLayout container, @NonNull ShapedImageView rowIcon,
      @NonNull TextView rowTitle, @NonNull TextView tvPath) {
    this.rootView = rootView;
    this.imgCheckbox = imgCheckbox;
    this.imgSdcard = imgSdcard;
    this.container = container;
    this.rowIcon = rowIcon;
    this.rowTitle = rowTitle;
    this.tvPath = tvPath;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RowSelectFileBinding inflate(@NonNull LayoutInflater inflater) {
    // Convenience form with no parent and no attach; the caller is left to add the root to a
    // layout.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RowSelectFileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.row_select_file, parent, false);
    // Attaching with a null parent throws, so this branch relies on the caller passing one.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RowSelectFileBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the exception.
    int id;
    missingId: {
      id = R.id.img_checkbox;
      AppCompatImageView imgCheckbox = ViewBindings.findChildViewById(rootView, id);
      if (imgCheckbox == null) {
        break missingId;
      }

      id = R.id.img_sdcard;
      AppCompatImageView imgSdcard = ViewBindings.findChildViewById(rootView, id);
      if (imgSdcard == null) {
        break missingId;
      }

      // The cast sits between lookups, so a non-ConstraintLayout root throws ClassCastException
      // only if the checkbox and sdcard lookups have already succeeded.
      ConstraintLayout container = (ConstraintLayout) rootView;

      id = R.id.row_icon;
      ShapedImageView rowIcon = ViewBindings.findChildViewById(rootView, id);
      if (rowIcon == null) {
        break missingId;
      }

      id = R.id.row_title;
      TextView rowTitle = ViewBindings.findChildViewById(rootView, id);
      if (rowTitle == null) {
        break missingId;
      }

      id = R.id.tv_path;
      // tvPath is the last check; if it alone is absent, four lookups succeed and the exception
      // names tv_path.
      TextView tvPath = ViewBindings.findChildViewById(rootView, id);
      if (tvPath == null) {
        break missingId;
      }

      // container and rootView are passed as the same view under two names.
      return new RowSelectFileBinding((ConstraintLayout) rootView, imgCheckbox, imgSdcard,
          container, rowIcon, rowTitle, tvPath);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
