/*
 * Binds the display layout to typed view fields: inflate builds the tree with LayoutInflater and
 * passes its root to bind, which looks up the formula, info image and result views by id. The root
 * is held twice, as getRoot() and as container, which are the same RelativeLayout. Instances come
 * only from inflate or bind, since the constructor is private.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyvelor.photovault.R;
import com.cyvelor.photovault.calculator.CalculatorEditText;

public final class CalculatorDisplayBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout container;

  @NonNull
  public final CalculatorEditText formula;

  @NonNull
  public final AppCompatImageView imgInfo;

  @NonNull
  public final CalculatorEditText result;

  private CalculatorDisplayBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout container, @NonNull CalculatorEditText formula,
      @NonNull AppCompatImageView imgInfo, @NonNull CalculatorEditText result) {
    this.rootView = rootView;
    this.container = container;
    this.formula = formula;
    this.imgInfo = imgInfo;
    this.result = result;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CalculatorDisplayBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CalculatorDisplayBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so it can supply layout params for the root; attaching is left to
    // the addView below, so parent must be non-null whenever attachToParent is true.
    View root = inflater.inflate(R.layout.display, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CalculatorDisplayBinding bind(@NonNull View rootView) {
    RelativeLayout container = (RelativeLayout) rootView;

    int id;
    // A failed lookup breaks out of this block with id still holding the id sought, so the
    // exception names the first missing view; if formula is found but img_info is not, the message
    // names img_info and result is never looked up.
    missingId: {
      id = R.id.formula;
      CalculatorEditText formula = ViewBindings.findChildViewById(rootView, id);
      if (formula == null) {
        break missingId;
      }

      id = R.id.img_info;
      AppCompatImageView imgInfo = ViewBindings.findChildViewById(rootView, id);
      if (imgInfo == null) {
        break missingId;
      }

      id = R.id.result;
      CalculatorEditText result = ViewBindings.findChildViewById(rootView, id);
      if (result == null) {
        break missingId;
      }

      return new CalculatorDisplayBinding((RelativeLayout) rootView, container, formula, imgInfo,
          result);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
