/*
 * Binds the folder-name input dialog layout to typed fields for its EditText, prompt TextView and
 * root ConstraintLayout. Callers either inflate a fresh tree, which is then passed to bind, or
 * call bind on an already inflated view. bind resolves the edit field first, then the prompt, and
 * throws on the first one it cannot find.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyvelor.photovault.R;

public final class InputFolderNameDialogBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final EditText editFolderName;

  @NonNull
  public final ConstraintLayout container;

  @NonNull
  public final TextView inputPrompt;

  private InputFolderNameDialogBinding(@NonNull ConstraintLayout rootView,
      @NonNull EditText editFolderName, @NonNull ConstraintLayout container,
      @NonNull TextView inputPrompt) {
    this.rootView = rootView;
    this.editFolderName = editFolderName;
    this.container = container;
    this.inputPrompt = inputPrompt;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static InputFolderNameDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static InputFolderNameDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // When attachToParent is true the new root is added as the last child of parent through
    // addView, after inflation has finished.
    View root = inflater.inflate(R.layout.dlg_input_folder_name, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static InputFolderNameDialogBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.edit_folder_name;
      EditText editFolderName = ViewBindings.findChildViewById(rootView, id);
      if (editFolderName == null) {
        break missingId;
      }

      // Cast placed between lookups: a missing edit_folder_name is reported before the root type
      // is checked, while a missing prompt is reported only after this cast succeeds.
      ConstraintLayout container = (ConstraintLayout) rootView;

      id = R.id.tv_input_prompt;
      TextView inputPrompt = ViewBindings.findChildViewById(rootView, id);
      if (inputPrompt == null) {
        break missingId;
      }

      return new InputFolderNameDialogBinding((ConstraintLayout) rootView, editFolderName,
          container, inputPrompt);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
