/*
 * Binds the audio selection list layout, exposing a context-menu RecyclerView, a Material
 * TextInputLayout and its TextInputEditText search field. inflate creates the tree and passes its
 * root to bind, which looks up the three children in order and builds the binding only if all are
 * present. No container field exists; the root is reached only through getRoot().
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
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public final class SelectAudioListBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ContextMenuRecyclerView audioList;

  @NonNull
  public final TextInputLayout outlinedTextField;

  @NonNull
  public final TextInputEditText searchEdit;

  private SelectAudioListBinding(@NonNull ConstraintLayout rootView,
      @NonNull ContextMenuRecyclerView audioList, @NonNull TextInputLayout outlinedTextField,
      @NonNull TextInputEditText searchEdit) {
    this.rootView = rootView;
    this.audioList = audioList;
    this.outlinedTextField = outlinedTextField;
    this.searchEdit = searchEdit;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SelectAudioListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SelectAudioListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.select_audio_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SelectAudioListBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.audio_list;
      // Lookups stop at the first null; with the list found but outlinedTextField absent,
      // search_edit is never searched and the message names outlinedTextField.
      ContextMenuRecyclerView audioList = ViewBindings.findChildViewById(rootView, id);
      if (audioList == null) {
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

      // The root is cast only here, after all three lookups succeed, so a root of the wrong type
      // surfaces as ClassCastException only when every child was found.
      return new SelectAudioListBinding((ConstraintLayout) rootView, audioList, outlinedTextField,
          searchEdit);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
