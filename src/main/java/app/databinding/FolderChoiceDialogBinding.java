/*
 * Binds the folder-choice dialog layout, exposing its RecyclerView list, prompt text and root
 * ConstraintLayout as final fields. inflate builds the tree and calls bind, which checks that both
 * children exist before constructing the binding. A binding is only ever built with every field
 * non-null; otherwise bind throws instead of returning.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyvelor.photovault.R;

public final class FolderChoiceDialogBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout container;

  @NonNull
  public final RecyclerView singleChoiceList;

  @NonNull
  public final TextView selectFolderPrompt;

  private FolderChoiceDialogBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout container, @NonNull RecyclerView singleChoiceList,
      @NonNull TextView selectFolderPrompt) {
    this.rootView = rootView;
    this.container = container;
    this.singleChoiceList = singleChoiceList;
    this.selectFolderPrompt = selectFolderPrompt;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FolderChoiceDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FolderChoiceDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false here even when attaching, so the inflater returns the layout's own
    // root rather than parent; bind needs that root for its cast and lookups.
    View root = inflater.inflate(R.layout.dlg_folder_choice, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FolderChoiceDialogBinding bind(@NonNull View rootView) {
    // Cast before any lookup: a root that is not a ConstraintLayout fails here with
    // ClassCastException regardless of its children.
    ConstraintLayout container = (ConstraintLayout) rootView;

    int id;
    missingId: {
      // The layout id is spelled singl_choice_list; the field is singleChoiceList.
      id = R.id.singl_choice_list;
      RecyclerView singleChoiceList = ViewBindings.findChildViewById(rootView, id);
      if (singleChoiceList == null) {
        break missingId;
      }

      id = R.id.tv_select_folder_prompt;
      TextView selectFolderPrompt = ViewBindings.findChildViewById(rootView, id);
      if (selectFolderPrompt == null) {
        break missingId;
      }

      // rootView and container receive the same object, so getRoot() and container are
      // interchangeable.
      return new FolderChoiceDialogBinding((ConstraintLayout) rootView, container, singleChoiceList,
          selectFolderPrompt);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
