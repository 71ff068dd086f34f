/*
 * Wraps the views of the activity_set_pattern_lock layout, whose ConstraintLayout root holds a
 * PatternLockView, a back image, start and end text views, a state text, a title text, four step
 * images and three connector views. The inflate methods build the tree and hand it to bind, which
 * finds each child by ID in a fixed order and stores it in a final field, failing with the first
 * missing ID. The layout field is the root itself. The back_btn ID comes from the imported library
 * R, while every other ID is qualified with the app's R.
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

public final class SetPatternLockBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView backButton;

  @NonNull
  public final TextView endButton;

  @NonNull
  public final TextView lockStateText;

  @NonNull
  public final ConstraintLayout layout;

  /**
   * Typed as the app's own PatternLockView, so the layout must declare that class for
   * pattern_lock_view. A view of another class with that ID would fail the cast at the generic
   * lookup's assignment.
   */
  @NonNull
  public final PatternLockView patternLockView;

  @NonNull
  public final TextView startButton;

  @NonNull
  public final AppCompatImageView step1;

  @NonNull
  public final AppCompatImageView step2;

  @NonNull
  public final AppCompatImageView step3;

  @NonNull
  public final AppCompatImageView step4;

  /**
   * There are three connectors for four step images. Each is held only as a plain View, so only
   * View methods are available on it without a cast.
   */
  @NonNull
  public final View stepConnector1;

  @NonNull
  public final View stepConnector2;

  @NonNull
  public final View stepConnector3;

  @NonNull
  public final TextView titleText;

  private SetPatternLockBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageView backButton, @NonNull TextView endButton,
      @NonNull TextView lockStateText, @NonNull ConstraintLayout layout,
      @NonNull PatternLockView patternLockView, @NonNull TextView startButton,
      @NonNull AppCompatImageView step1, @NonNull AppCompatImageView step2,
      @NonNull AppCompatImageView step3, @NonNull AppCompatImageView step4,
      @NonNull View stepConnector1, @NonNull View stepConnector2, @NonNull View stepConnector3,
      @NonNull TextView titleText) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.endButton = endButton;
    this.lockStateText = lockStateText;
    this.layout = layout;
    this.patternLockView = patternLockView;
    this.startButton = startButton;
    this.step1 = step1;
    this.step2 = step2;
    this.step3 = step3;
    this.step4 = step4;
    this.stepConnector1 = stepConnector1;
    this.stepConnector2 = stepConnector2;
    this.stepConnector3 = stepConnector3;
    this.titleText = titleText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SetPatternLockBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Attachment is done by hand after inflating detached, so parent must be non-null whenever
   * attachToParent is true. With attachToParent false, a given parent still supplies the root's
   * layout params.
   */
  @NonNull
  public static SetPatternLockBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(com.cyvelor.photovault.R.layout.activity_set_pattern_lock,
        parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SetPatternLockBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be reported by name.
    int id;
    missingId: {
      id = R.id.back_btn;
      AppCompatImageView backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = com.cyvelor.photovault.R.id.end_button;
      TextView endButton = ViewBindings.findChildViewById(rootView, id);
      if (endButton == null) {
        break missingId;
      }

      id = com.cyvelor.photovault.R.id.lock_state_text;
      TextView lockStateText = ViewBindings.findChildViewById(rootView, id);
      if (lockStateText == null) {
        break missingId;
      }

      // The root is cast in the middle of the lookups: a non-ConstraintLayout root throws
      // ClassCastException here, after back_btn, end_button and lock_state_text were found but
      // before pattern_lock_view is searched. id is left unchanged.
      ConstraintLayout layout = (ConstraintLayout) rootView;

      id = com.cyvelor.photovault.R.id.pattern_lock_view;
      PatternLockView patternLockView = ViewBindings.findChildViewById(rootView, id);
      if (patternLockView == null) {
        break missingId;
      }

      id = com.cyvelor.photovault.R.id.start_button;
      TextView startButton = ViewBindings.findChildViewById(rootView, id);
      if (startButton == null) {
        break missingId;
      }

      // The step images and connectors are looked up in numeric order, steps first. With step_3
      // and step_connector1 both absent, the message names step_3.
      id = com.cyvelor.photovault.R.id.step_1;
      AppCompatImageView step1 = ViewBindings.findChildViewById(rootView, id);
      if (step1 == null) {
        break missingId;
      }

      id = com.cyvelor.photovault.R.id.step_2;
      AppCompatImageView step2 = ViewBindings.findChildViewById(rootView, id);
      if (step2 == null) {
        break missingId;
      }

      id = com.cyvelor.photovault.R.id.step_3;
      AppCompatImageView step3 = ViewBindings.findChildViewById(rootView, id);
      if (step3 == null) {
        break missingId;
      }

      id = com.cyvelor.photovault.R.id.step_4;
      AppCompatImageView step4 = ViewBindings.findChildViewById(rootView, id);
      if (step4 == null) {
        break missingId;
      }

      id = com.cyvelor.photovault.R.id.step_connector1;
      View stepConnector1 = ViewBindings.findChildViewById(rootView, id);
      if (stepConnector1 == null) {
        break missingId;
      }

      id = com.cyvelor.photovault.R.id.step_connector2;
      View stepConnector2 = ViewBindings.findChildViewById(rootView, id);
      if (stepConnector2 == null) {
        break missingId;
      }

      id = com.cyvelor.photovault.R.id.step_connector3;
      View stepConnector3 = ViewBindings.findChildViewById(rootView, id);
      if (stepConnector3 == null) {
        break missingId;
      }

      id = com.cyvelor.photovault.R.id.title_text;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      // The fifteen arguments follow the constructor's parameter order, and rootView and layout
      // are the same ConstraintLayout. Swapping arguments of matching types, such as two step
      // images, would still compile but would put the wrong view in each field.
      return new SetPatternLockBinding((ConstraintLayout) rootView, backButton, endButton,
          lockStateText, layout, patternLockView, startButton, step1, step2, step3, step4,
          stepConnector1, stepConnector2, stepConnector3, titleText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
