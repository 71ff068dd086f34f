/*
 * Binds the file selection list layout: a context-menu RecyclerView, a SpinKitView loading
 * indicator, and a Material TextInputLayout with its TextInputEditText search field, under a
 * ConstraintLayout root. inflate produces the tree and bind resolves the four children by id in a
 * fixed order, throwing on the first missing one. The list is bound from the audio_list id into a
 * field named audioList.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyvelor.photovault.R;
import com.cyvelor.photovault.widget.ContextMenuRecyclerView;
import com.github.ybq.android.spinkit.SpinKitView;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public final class SelectFileListBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ContextMenuRecyclerView audioList;

  @NonNull
  public final SpinKitView loadingView;

  @NonNull
  public final TextInputLayout outlinedTextField;

  @NonNull
  public final TextInputEditText searchEdit;

  private SelectFileListBinding(@NonNull ConstraintLayout rootView,
      @NonNull ContextMenuRecyclerView audioList, @NonNull SpinKitView loadingView,
      @NonNull TextInputLayout outlinedTextField, @NonNull TextInputEditText searchEdit) {
    this.rootView = rootView;
    this.audioList = audioList;
    this.loadingView = loadingView;
    this.outlinedTextField = outlinedTextField;
    this.searchEdit = searchEdit;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SelectFileListBinding inflate(@NonNull LayoutInflater inflater) {
    // Detached inflate: with no parent, the root's layout attributes from the XML get no
    // parent-generated layout params until it is added somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SelectFileListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.select_file_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SelectFileListBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.audio_list;
      ContextMenuRecyclerView audioList = ViewBindings.findChildViewById(rootView, id);
      if (audioList == null) {
        break missingId;
      }

      id = R.id.loading_view;
      // loading_view is required like the others; a layout without it makes bind throw rather than
      // leave loadingView null.
      SpinKitView loadingView = ViewBindings.findChildViewById(rootView, id);
      if (loadingView == null) {
        break missingId;
      }

      id = R.id.outlinedTextField;
      TextInputLayout outlinedTextField = ViewBindings.findChildViewById(rootView, id);
      if (outlinedTextField == null) {
        break missingId;
      }

      id = R.id.search_edit;
      TextInputEditText searchEdit = ViewBindings.findChildViewById(rootView, id);
      if (searchEdit == null) {
        break missingId;
      }

      return new SelectFileListBinding((ConstraintLayout) rootView, audioList, loadingView,
          outlinedTextField, searchEdit);
    }
    // Reached only by a break, with id set to the first id that could not be found; for example, a
    // tree with every view except search_edit produces a message ending in search_edit.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
