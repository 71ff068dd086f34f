/*
 * Binds the pattern login layout, giving typed access to the pattern grid, a state text, back,
 * biometric and next-step icons, a link to switch to the number lock, and a decorative image. bind
 * checks seven child IDs in order and throws on the first missing one. rootLayout is the root view
 * itself, not a looked-up child. back_btn is resolved through the imported library R class, and
 * the rest through the app's R class.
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

import com.cyvelor.admoblib.R;
import com.cyvelor.photovault.patternlock.PatternLockView;

public final class PatternLoginBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout root;

  @NonNull
  public final AppCompatImageView backBtn;

  @NonNull
  public final AppCompatImageView bioLogin;

  @NonNull
  public final TextView changeNumLock;

  @NonNull
  public final AppCompatImageView nextStep;

  @NonNull
  public final ConstraintLayout rootLayout;

  /**
   * The app's own pattern view type. bind assigns the generic lookup result to this type, so a
   * view with this ID of another class fails there with ClassCastException.
   */
  @NonNull
  public final PatternLockView patternLockView;

  @NonNull
  public final TextView stateText;

  @NonNull
  public final AppCompatImageView topDecorator;

  private PatternLoginBinding(@NonNull ConstraintLayout root, @NonNull AppCompatImageView backBtn,
      @NonNull AppCompatImageView bioLogin, @NonNull TextView changeNumLock,
      @NonNull AppCompatImageView nextStep, @NonNull ConstraintLayout rootLayout,
      @NonNull PatternLockView patternLockView, @NonNull TextView stateText,
      @NonNull AppCompatImageView topDecorator) {
    this.root = root;
    this.backBtn = backBtn;
    this.bioLogin = bioLogin;
    this.changeNumLock = changeNumLock;
    this.nextStep = nextStep;
    this.rootLayout = rootLayout;
    this.patternLockView = patternLockView;
    this.stateText = stateText;
    this.topDecorator = topDecorator;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return root;
  }

  @NonNull
  public static PatternLoginBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent and no attaching; the returned root is free for the caller to place.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PatternLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching, so the flag below alone decides whether the parent gains the
    // view. The parent must be non-null if that flag is true.
    View root = inflater.inflate(com.cyvelor.photovault.R.layout.activity_pattern_login, parent,
        false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PatternLoginBinding bind(@NonNull View rootView) {
    // Left on the failing ID when a break leaves the block, so the error message can name it.
    int id;
    missingId: {
      id = R.id.back_btn;
      AppCompatImageView backBtn = ViewBindings.findChildViewById(rootView, id);
      if (backBtn == null) {
        break missingId;
      }

      id = com.cyvelor.photovault.R.id.bio_login;
      AppCompatImageView bioLogin = ViewBindings.findChildViewById(rootView, id);
      if (bioLogin == null) {
        break missingId;
      }

      id = com.cyvelor.photovault.R.id.change_num_lock;
      TextView changeNumLock = ViewBindings.findChildViewById(rootView, id);
      if (changeNumLock == null) {
        break missingId;
      }

      id = com.cyvelor.photovault.R.id.next_step;
      AppCompatImageView nextStep = ViewBindings.findChildViewById(rootView, id);
      if (nextStep == null) {
        break missingId;
      }

      // rootLayout is the cast root. A root that is not a ConstraintLayout throws
      // ClassCastException here, ahead of the pattern view lookup.
      ConstraintLayout rootLayout = (ConstraintLayout) rootView;

      id = com.cyvelor.photovault.R.id.pattern_lock_view;
      PatternLockView patternLockView = ViewBindings.findChildViewById(rootView, id);
      if (patternLockView == null) {
        break missingId;
      }

      id = com.cyvelor.photovault.R.id.state_text;
      TextView stateText = ViewBindings.findChildViewById(rootView, id);
      if (stateText == null) {
        break missingId;
      }

      id = com.cyvelor.photovault.R.id.top_decorator;
      AppCompatImageView topDecorator = ViewBindings.findChildViewById(rootView, id);
      if (topDecorator == null) {
        break missingId;
      }

      // Only reached when all seven lookups returned views. The root appears both as root and as
      // rootLayout.
      return new PatternLoginBinding((ConstraintLayout) rootView, backBtn, bioLogin, changeNumLock,
          nextStep, rootLayout, patternLockView, stateText, topDecorator);
    }
    // Converts the failing numeric ID to its resource name so the exception message is readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
