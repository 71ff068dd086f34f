/*
 * Binds one gallery row holding a checkbox image, a plain image view, a tiled large-image view, a
 * play icon and a title. Either inflate overload passes the inflated root to bind. bind requires
 * all five children and reports the first missing one by its resource name. The fields are final
 * and set only in the private constructor.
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

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.cyvelor.photovault.R;

public final class RowGalleryBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout root;

  @NonNull
  public final AppCompatImageView imgGalleryCheckbox;

  @NonNull
  public final AppCompatImageView imgImageView;

  /**
   * Library view that decodes large images in tiles. bind requires it as well as imgImageView, so
   * the row layout must contain both.
   */
  @NonNull
  public final SubsamplingScaleImageView imgSubsampleView;

  @NonNull
  public final AppCompatImageView playIcon;

  @NonNull
  public final TextView tvTitle;

  private RowGalleryBinding(@NonNull ConstraintLayout root,
      @NonNull AppCompatImageView imgGalleryCheckbox, @NonNull AppCompatImageView imgImageView,
      @NonNull SubsamplingScaleImageView imgSubsampleView, @NonNull AppCompatImageView playIcon,
      @NonNull TextView tvTitle) {
    this.root = root;
    this.imgGalleryCheckbox = imgGalleryCheckbox;
    this.imgImageView = imgImageView;
    this.imgSubsampleView = imgSubsampleView;
    this.playIcon = playIcon;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return root;
  }

  @NonNull
  public static RowGalleryBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so parent-dependent layout params are not applied to the root.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RowGalleryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached. The flag below decides attaching and needs a non-null parent when true.
    View root = inflater.inflate(R.layout.row_gallery, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RowGalleryBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Lookups run checkbox, image, tiled view, play icon, title; the first one that returns null
      // ends the block.
      id = R.id.img_gallery_checkbox;
      AppCompatImageView imgGalleryCheckbox = ViewBindings.findChildViewById(rootView, id);
      if (imgGalleryCheckbox == null) {
        break missingId;
      }

      id = R.id.img_image_view;
      AppCompatImageView imgImageView = ViewBindings.findChildViewById(rootView, id);
      if (imgImageView == null) {
        break missingId;
      }

      id = R.id.img_subsample_view;
      SubsamplingScaleImageView imgSubsampleView = ViewBindings.findChildViewById(rootView, id);
      if (imgSubsampleView == null) {
        break missingId;
      }

      id = R.id.play_icon;
      AppCompatImageView playIcon = ViewBindings.findChildViewById(rootView, id);
      if (playIcon == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout. A different root type throws ClassCastException
      // here.
      return new RowGalleryBinding((ConstraintLayout) rootView, imgGalleryCheckbox, imgImageView,
          imgSubsampleView, playIcon, tvTitle);
    }
    // The failing ID is turned into a readable resource name for the exception.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
