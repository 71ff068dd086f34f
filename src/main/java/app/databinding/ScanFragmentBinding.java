/*
 * Binds the scan screen layout: a text input layout, an edit field, a scan button, a result list
 * and a status text, with the root as container. inflate loads scan_fragment and hands its root to
 * bind. bind checks five ids in fixed order and either builds the binding or throws a
 * NullPointerException naming the first missing id.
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
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public final class ScanFragmentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextInputLayout outlinedTextField;

  /**
   * Holds the root view itself, so it is the same object getRoot() returns.
   */
  @NonNull
  public final ConstraintLayout container;

  @NonNull
  public final TextView scanButton;

  @NonNull
  public final RecyclerView scanList;

  @NonNull
  public final TextInputEditText searchEdit;

  /**
   * Filled from the id tv_scan_status, so the field name and the id differ; look for the id when
   * editing the layout.
   */
  @NonNull
  public final TextView scanStatus;

  private ScanFragmentBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextInputLayout outlinedTextField, @NonNull ConstraintLayout container,
      @NonNull TextView scanButton, @NonNull RecyclerView scanList,
      @NonNull TextInputEditText searchEdit, @NonNull TextView scanStatus) {
    this.rootView = rootView;
    this.outlinedTextField = outlinedTextField;
    this.container = container;
    this.scanButton = scanButton;
    this.scanList = scanList;
    this.searchEdit = searchEdit;
    this.scanStatus = scanStatus;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ScanFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ScanFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching so the parent only supplies layout params; attaching happens in
    // the next step if requested.
    View root = inflater.inflate(R.layout.scan_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ScanFragmentBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the exception.
    int id;
    missingId: {
      id = R.id.outlinedTextField;
      TextInputLayout outlinedTextField = ViewBindings.findChildViewById(rootView, id);
      if (outlinedTextField == null) {
        break missingId;
      }

      // Cast rather than looked up; a root of another type throws ClassCastException here after
      // the outlinedTextField lookup passes.
      ConstraintLayout container = (ConstraintLayout) rootView;

      id = R.id.scan_button;
      TextView scanButton = ViewBindings.findChildViewById(rootView, id);
      if (scanButton == null) {
        break missingId;
      }

      id = R.id.scan_list;
      // A RecyclerView is expected; a view with this id of another class fails at assignment with
      // ClassCastException, not through the null check.
      RecyclerView scanList = ViewBindings.findChildViewById(rootView, id);
      if (scanList == null) {
        break missingId;
      }

      id = R.id.search_edit;
      TextInputEditText searchEdit = ViewBindings.findChildViewById(rootView, id);
      if (searchEdit == null) {
        break missingId;
      }

      id = R.id.tv_scan_status;
      TextView scanStatus = ViewBindings.findChildViewById(rootView, id);
      if (scanStatus == null) {
        break missingId;
      }

      return new ScanFragmentBinding((ConstraintLayout) rootView, outlinedTextField, container,
          scanButton, scanList, searchEdit, scanStatus);
    }
    // If, say, scan_list and search_edit are both absent, the block exits at scan_list, so only
    // that name appears in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
