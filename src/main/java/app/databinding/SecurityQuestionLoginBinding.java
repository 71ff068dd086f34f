/*
 * Wraps the views of the activity_security_question_login layout: a ConstraintLayout root with a
 * back image, start and end text views, a hint, a question and two titles as text views, an answer
 * EditText and a guideline view. The inflate methods build this tree and pass it to bind, which
 * resolves each child by ID and fills final fields. The layout field is the root itself rather
 * than a looked-up child. Resource IDs come from two resource classes: back_btn from the imported
 * library R, and every other ID and the layout from the app's R, qualified by package.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyvelor.admoblib.R;

public final class SecurityQuestionLoginBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView backButton;

  @NonNull
  public final TextView endButton;

  @NonNull
  public final TextView hintTextView;

  @NonNull
  public final View middleGuideline;

  @NonNull
  public final ConstraintLayout layout;

  @NonNull
  public final TextView questionTextView;

  @NonNull
  public final EditText securityAnswerEditor;

  @NonNull
  public final TextView securityAnswerTitle;

  @NonNull
  public final TextView securityQuestionTitle;

  @NonNull
  public final TextView startButton;

  private SecurityQuestionLoginBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageView backButton, @NonNull TextView endButton,
      @NonNull TextView hintTextView, @NonNull View middleGuideline,
      @NonNull ConstraintLayout layout, @NonNull TextView questionTextView,
      @NonNull EditText securityAnswerEditor, @NonNull TextView securityAnswerTitle,
      @NonNull TextView securityQuestionTitle, @NonNull TextView startButton) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.endButton = endButton;
    this.hintTextView = hintTextView;
    this.middleGuideline = middleGuideline;
    this.layout = layout;
    this.questionTextView = questionTextView;
    this.securityAnswerEditor = securityAnswerEditor;
    this.securityAnswerTitle = securityAnswerTitle;
    this.securityQuestionTitle = securityQuestionTitle;
    this.startButton = startButton;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SecurityQuestionLoginBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The layout is inflated without attaching, then added to parent only when attachToParent is
   * true. Parent may therefore be null only in the detached case, which the one-argument overload
   * uses.
   */
  @NonNull
  public static SecurityQuestionLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(com.cyvelor.photovault.R.layout.activity_security_question_login,
        parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Succeeds only when all nine looked-up children exist. The first absent one, in the order
   * below, ends the search, and its resource name becomes the NullPointerException message.
   */
  @NonNull
  public static SecurityQuestionLoginBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be reported by name.
    int id;
    missingId: {
      // back_btn resolves through the imported library R rather than the app's R. Because it is
      // first in the order, its absence from the layout is reported before any other missing view.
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

      id = com.cyvelor.photovault.R.id.hint_text_view;
      TextView hintTextView = ViewBindings.findChildViewById(rootView, id);
      if (hintTextView == null) {
        break missingId;
      }

      id = com.cyvelor.photovault.R.id.middle_guideline;
      View middleGuideline = ViewBindings.findChildViewById(rootView, id);
      if (middleGuideline == null) {
        break missingId;
      }

      // The root is cast here, between lookups, so a root of another type throws
      // ClassCastException before the remaining five children are searched. This cast leaves id
      // unchanged.
      ConstraintLayout layout = (ConstraintLayout) rootView;

      id = com.cyvelor.photovault.R.id.question_text_view;
      TextView questionTextView = ViewBindings.findChildViewById(rootView, id);
      if (questionTextView == null) {
        break missingId;
      }

      id = com.cyvelor.photovault.R.id.security_answer_editor;
      EditText securityAnswerEditor = ViewBindings.findChildViewById(rootView, id);
      if (securityAnswerEditor == null) {
        break missingId;
      }

      id = com.cyvelor.photovault.R.id.security_answer_title;
      TextView securityAnswerTitle = ViewBindings.findChildViewById(rootView, id);
      if (securityAnswerTitle == null) {
        break missingId;
      }

      id = com.cyvelor.photovault.R.id.security_question_title;
      TextView securityQuestionTitle = ViewBindings.findChildViewById(rootView, id);
      if (securityQuestionTitle == null) {
        break missingId;
      }

      id = com.cyvelor.photovault.R.id.start_button;
      TextView startButton = ViewBindings.findChildViewById(rootView, id);
      if (startButton == null) {
        break missingId;
      }

      // rootView is passed twice, once as the binding root and once as layout, so getRoot and the
      // layout field return the same object.
      return new SecurityQuestionLoginBinding((ConstraintLayout) rootView, backButton, endButton,
          hintTextView, middleGuideline, layout, questionTextView, securityAnswerEditor,
          securityAnswerTitle, securityQuestionTitle, startButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
