/*
 * Wraps the views of the row_scan_file layout, a ConstraintLayout holding three images and one
 * text view. Both inflate methods delegate to bind after inflating. bind looks up each child by ID
 * and stores the results in final fields, so a layout that lacks one of them fails when the
 * binding is created.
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

public final class ScanFileRowBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView checkboxImage;

  @NonNull
  public final AppCompatImageView iconImage;

  @NonNull
  public final AppCompatImageView sdcardImage;

  @NonNull
  public final TextView titleText;

  private ScanFileRowBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageView checkboxImage, @NonNull AppCompatImageView iconImage,
      @NonNull AppCompatImageView sdcardImage, @NonNull TextView titleText) {
    this.rootView = rootView;
    this.checkboxImage = checkboxImage;
    this.iconImage = iconImage;
    this.sdcardImage = sdcardImage;
    this.titleText = titleText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ScanFileRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The inflater uses parent only as a source of layout params. The root is attached by the
   * explicit addView call, which runs only when attachToParent is true, so parent must be non-null
   * in that case.
   */
  @NonNull
  public static ScanFileRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.row_scan_file, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ScanFileRowBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be reported by name.
    int id;
    // The labeled block gives the four lookups one exit path: the first null result jumps past the
    // return to the code that turns id into its resource name. For example, a layout without
    // img_sdcard reports that ID even if tv_title is missing too.
    missingId: {
      id = R.id.img_checkbox;
      AppCompatImageView checkboxImage = ViewBindings.findChildViewById(rootView, id);
      if (checkboxImage == null) {
        break missingId;
      }

      id = R.id.img_icon;
      AppCompatImageView iconImage = ViewBindings.findChildViewById(rootView, id);
      if (iconImage == null) {
        break missingId;
      }

      id = R.id.img_sdcard;
      AppCompatImageView sdcardImage = ViewBindings.findChildViewById(rootView, id);
      if (sdcardImage == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      return new ScanFileRowBinding((ConstraintLayout) rootView, checkboxImage, iconImage,
          sdcardImage, titleText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
