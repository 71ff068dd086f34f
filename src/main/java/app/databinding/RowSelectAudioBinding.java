/*
 * Binds a row layout's eight child views (checkbox, sdcard, play-button and icon images, artist,
 * path and title text, and a guideline) to typed, non-null fields. inflate loads row_select_audio
 * and calls bind, which resolves the eight ids in field order. It throws a NullPointerException
 * naming the first id that returns null, so only a fully resolved row yields a binding.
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

public final class RowSelectAudioBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView imgCheckbox;

  @NonNull
  public final AppCompatImageView imgSdcard;

  /**
   * Typed as a plain View, so only View methods are available on it without a cast.
   */
  @NonNull
  public final View middleGuideline;

  @NonNull
  public final TextView rowArtist;

  /**
   * findChildViewById is generic, so a view with this id but of another class fails with
   * ClassCastException at assignment in bind rather than as a null.
   */
  @NonNull
  public final ShapedImageView rowIcon;

  @NonNull
  public final TextView rowPath;

  @NonNull
  public final AppCompatImageView rowPlayButton;

  @NonNull
  public final TextView rowTitle;

  private RowSelectAudioBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageView imgCheckbox, @NonNull AppCompatImageView imgSdcard,
      @NonNull View middleGuideline, @NonNull TextView rowArtist, @NonNull ShapedImageView rowIcon,
      @NonNull TextView rowPath, @NonNull AppCompatImageView rowPlayButton,
      @NonNull TextView rowTitle) {
    this.rootView = rootView;
    this.imgCheckbox = imgCheckbox;
    this.imgSdcard = imgSdcard;
    this.middleGuideline = middleGuideline;
    this.rowArtist = rowArtist;
    this.rowIcon = rowIcon;
    this.rowPath = rowPath;
    this.rowPlayButton = rowPlayButton;
    this.rowTitle = rowTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RowSelectAudioBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RowSelectAudioBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates unattached, using parent only for layout params; attachment is done
    // separately below.
    View root = inflater.inflate(R.layout.row_select_audio, parent, false);
    if (attachToParent) {
      // parent must be non-null here, since it is dereferenced only when attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RowSelectAudioBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the exception.
    int id;
    // The labeled block lets each of the eight null checks share one exit to the throw below
    // instead of repeating it.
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

      id = R.id.middle_guideline;
      View middleGuideline = ViewBindings.findChildViewById(rootView, id);
      if (middleGuideline == null) {
        break missingId;
      }

      id = R.id.row_artist;
      TextView rowArtist = ViewBindings.findChildViewById(rootView, id);
      if (rowArtist == null) {
        break missingId;
      }

      id = R.id.row_icon;
      ShapedImageView rowIcon = ViewBindings.findChildViewById(rootView, id);
      if (rowIcon == null) {
        break missingId;
      }

      id = R.id.row_path;
      TextView rowPath = ViewBindings.findChildViewById(rootView, id);
      if (rowPath == null) {
        break missingId;
      }

      id = R.id.row_play_button;
      AppCompatImageView rowPlayButton = ViewBindings.findChildViewById(rootView, id);
      if (rowPlayButton == null) {
        break missingId;
      }

      id = R.id.row_title;
      TextView rowTitle = ViewBindings.findChildViewById(rootView, id);
      if (rowTitle == null) {
        break missingId;
      }

      // The root cast needs a ConstraintLayout root; any other type throws ClassCastException even
      // after all eight lookups pass.
      return new RowSelectAudioBinding((ConstraintLayout) rootView, imgCheckbox, imgSdcard,
          middleGuideline, rowArtist, rowIcon, rowPath, rowPlayButton, rowTitle);
    }
    // Here id still holds the last id assigned, which is the one whose lookup came back null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
