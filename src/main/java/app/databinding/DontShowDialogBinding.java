/*
 * Binds the don't-show dialog layout to typed fields for its checkbox, title text and root
 * ConstraintLayout. inflate creates the view tree and delegates to bind, which resolves each child
 * by id and fails fast on the first one absent. getRoot() and container return the same root view.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyvelor.admoblib.R;

public final class DontShowDialogBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatCheckBox dontShowCheckbox;

  @NonNull
  public final ConstraintLayout container;

  @NonNull
  public final TextView msgTitle;

  private DontShowDialogBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatCheckBox dontShowCheckbox, @NonNull ConstraintLayout container,
      @NonNull TextView msgTitle) {
    this.rootView = rootView;
    this.dontShowCheckbox = dontShowCheckbox;
    this.container = container;
    this.msgTitle = msgTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DontShowDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // Convenience overload that inflates detached, with no parent to supply layout params and
    // nothing attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DontShowDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(com.cyvelor.photovault.R.layout.dlg_dont_show, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DontShowDialogBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.csd_dont_show_checkbox;
      AppCompatCheckBox dontShowCheckbox = ViewBindings.findChildViewById(rootView, id);
      if (dontShowCheckbox == null) {
        break missingId;
      }

      // The root cast comes after the checkbox lookup, so a missing checkbox is reported as a
      // NullPointerException before a wrongly typed root could raise ClassCastException.
      ConstraintLayout container = (ConstraintLayout) rootView;

      id = R.id.csd_msg_title;
      TextView msgTitle = ViewBindings.findChildViewById(rootView, id);
      if (msgTitle == null) {
        break missingId;
      }

      return new DontShowDialogBinding((ConstraintLayout) rootView, dontShowCheckbox, container,
          msgTitle);
    }
    // getResourceName turns the numeric id back into its package:type/name form so the message is
    // readable; this point is reached only through a break above.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
