/*
 * Binds one row of a folder-choice list: a folder icon, a single-choice checkbox image, a
 * selection mask and the folder name. Given a parent with attachToParent false, the row takes that
 * parent's layout params but is left unattached. bind finds the four children in a fixed order and
 * throws, naming the first missing ID, if any is absent.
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

public final class RowFolderChoiceBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout root;

  @NonNull
  public final AppCompatImageView imgFolder;

  @NonNull
  public final AppCompatImageView imgSingleChoiceCheckbox;

  @NonNull
  public final AppCompatImageView selectedMask;

  @NonNull
  public final TextView tvFolderName;

  private RowFolderChoiceBinding(@NonNull ConstraintLayout root,
      @NonNull AppCompatImageView imgFolder, @NonNull AppCompatImageView imgSingleChoiceCheckbox,
      @NonNull AppCompatImageView selectedMask, @NonNull TextView tvFolderName) {
    this.root = root;
    this.imgFolder = imgFolder;
    this.imgSingleChoiceCheckbox = imgSingleChoiceCheckbox;
    this.selectedMask = selectedMask;
    this.tvFolderName = tvFolderName;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return root;
  }

  @NonNull
  public static RowFolderChoiceBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent, the root's own layout attributes that depend on a container are not turned
    // into layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RowFolderChoiceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // False is always passed here. Any attaching is done explicitly below, and only when the
    // caller asks for it.
    View root = inflater.inflate(R.layout.row_folder_choice, parent, false);
    if (attachToParent) {
      // Requires a non-null parent whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RowFolderChoiceBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Each lookup overwrites id before searching, so after a break id names the view that was
      // not found.
      id = R.id.img_folder;
      AppCompatImageView imgFolder = ViewBindings.findChildViewById(rootView, id);
      if (imgFolder == null) {
        break missingId;
      }

      id = R.id.img_single_choice_checkbox;
      AppCompatImageView imgSingleChoiceCheckbox = ViewBindings.findChildViewById(rootView, id);
      if (imgSingleChoiceCheckbox == null) {
        break missingId;
      }

      id = R.id.selected_mask;
      AppCompatImageView selectedMask = ViewBindings.findChildViewById(rootView, id);
      if (selectedMask == null) {
        break missingId;
      }

      id = R.id.tv_folder_name;
      TextView tvFolderName = ViewBindings.findChildViewById(rootView, id);
      if (tvFolderName == null) {
        break missingId;
      }

      // All four children were found. The root is cast to ConstraintLayout, which throws if the
      // row layout uses another root type.
      return new RowFolderChoiceBinding((ConstraintLayout) rootView, imgFolder,
          imgSingleChoiceCheckbox, selectedMask, tvFolderName);
    }
    // Builds the exception message from the resource name of the ID left in id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
