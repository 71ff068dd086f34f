/*
 * Binds the security question setup screen: a title, back, start and end buttons, editors for
 * question, answer and password hint with title and hint text views, and four step icons with
 * three connectors. inflate loads activity_set_security_question and passes the root to bind. bind
 * resolves seventeen ids in a fixed order, sets container to the root, and throws a
 * NullPointerException naming the first id not found. All eighteen view fields are final and
 * non-null once a binding exists.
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

public final class SetSecurityQuestionBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView backBtn;

  @NonNull
  public final AppCompatImageView endButton;

  /**
   * Same view as rootView; bind fills it by cast, not by lookup.
   */
  @NonNull
  public final ConstraintLayout container;

  @NonNull
  public final EditText pwdHintEditor;

  @NonNull
  public final EditText securityAnswerEditor;

  @NonNull
  public final TextView securityAnswerTitle;

  @NonNull
  public final EditText securityQuestionEditor;

  @NonNull
  public final TextView securityQuestionHint;

  @NonNull
  public final TextView securityQuestionTitle;

  @NonNull
  public final AppCompatImageView startButton;

  @NonNull
  public final AppCompatImageView step1;

  @NonNull
  public final AppCompatImageView step2;

  @NonNull
  public final AppCompatImageView step3;

  @NonNull
  public final AppCompatImageView step4;

  /**
   * The three connectors are typed as plain View, so only View methods are available on them
   * without a cast.
   */
  @NonNull
  public final View stepConnector1;

  @NonNull
  public final View stepConnector2;

  @NonNull
  public final View stepConnector3;

  @NonNull
  public final TextView titleText;

  /**
   * Many parameters share a type (seven AppCompatImageView, three EditText, four TextView, three
   * View), so swapped arguments still compile; bind must pass them in exactly this order.
   */
  private SetSecurityQuestionBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageView backBtn, @NonNull AppCompatImageView endButton,
      @NonNull ConstraintLayout container, @NonNull EditText pwdHintEditor,
      @NonNull EditText securityAnswerEditor, @NonNull TextView securityAnswerTitle,
      @NonNull EditText securityQuestionEditor, @NonNull TextView securityQuestionHint,
      @NonNull TextView securityQuestionTitle, @NonNull AppCompatImageView startButton,
      @NonNull AppCompatImageView step1, @NonNull AppCompatImageView step2,
      @NonNull AppCompatImageView step3, @NonNull AppCompatImageView step4,
      @NonNull View stepConnector1, @NonNull View stepConnector2, @NonNull View stepConnector3,
      @NonNull TextView titleText) {
    this.rootView = rootView;
    this.backBtn = backBtn;
    this.endButton = endButton;
    this.container = container;
    this.pwdHintEditor = pwdHintEditor;
    this.securityAnswerEditor = securityAnswerEditor;
    this.securityAnswerTitle = securityAnswerTitle;
    this.securityQuestionEditor = securityQuestionEditor;
    this.securityQuestionHint = securityQuestionHint;
    this.securityQuestionTitle = securityQuestionTitle;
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
  public static SetSecurityQuestionBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root is returned detached and must be added to a container by the
    // caller.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SetSecurityQuestionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with false lets it supply layout params for the root while leaving attachment
    // to the branch below.
    View root = inflater.inflate(com.cyvelor.photovault.R.layout.activity_set_security_question,
        parent, false);
    if (attachToParent) {
      // A true attachToParent with a null parent throws here, so callers must pair them.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SetSecurityQuestionBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the exception.
    int id;
    missingId: {
      // Only this id is read from the directly imported resource class; the other sixteen are
      // named through the fully qualified one, and all must exist under rootView.
      id = R.id.back_btn;
      AppCompatImageView backBtn = ViewBindings.findChildViewById(rootView, id);
      if (backBtn == null) {
        break missingId;
      }

      id = com.cyvelor.photovault.R.id.end_button;
      AppCompatImageView endButton = ViewBindings.findChildViewById(rootView, id);
      if (endButton == null) {
        break missingId;
      }

      // A root that is not a ConstraintLayout throws ClassCastException here, once the back and
      // end button lookups have passed.
      ConstraintLayout container = (ConstraintLayout) rootView;

      id = com.cyvelor.photovault.R.id.pwd_hint_editor;
      EditText pwdHintEditor = ViewBindings.findChildViewById(rootView, id);
      if (pwdHintEditor == null) {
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

      id = com.cyvelor.photovault.R.id.security_question_editor;
      EditText securityQuestionEditor = ViewBindings.findChildViewById(rootView, id);
      if (securityQuestionEditor == null) {
        break missingId;
      }

      id = com.cyvelor.photovault.R.id.security_question_hint;
      TextView securityQuestionHint = ViewBindings.findChildViewById(rootView, id);
      if (securityQuestionHint == null) {
        break missingId;
      }

      id = com.cyvelor.photovault.R.id.security_question_title;
      TextView securityQuestionTitle = ViewBindings.findChildViewById(rootView, id);
      if (securityQuestionTitle == null) {
        break missingId;
      }

      id = com.cyvelor.photovault.R.id.start_button;
      AppCompatImageView startButton = ViewBindings.findChildViewById(rootView, id);
      if (startButton == null) {
        break missingId;
      }

      // The four step lookups and three connector lookups run in numeric order, so a missing step
      // is reported before any missing connector.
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

      // Example: if step_3 is the only absent id, eleven lookups succeed before this one, and the
      // exception names step_3.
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

      // titleText is the seventeenth and last lookup; if only it is missing, every other view has
      // been found yet no binding is returned.
      id = com.cyvelor.photovault.R.id.title_text;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      // The root is passed twice, as rootView and as container, matching the constructor's order.
      return new SetSecurityQuestionBinding((ConstraintLayout) rootView, backBtn, endButton,
          container, pwdHintEditor, securityAnswerEditor, securityAnswerTitle,
          securityQuestionEditor, securityQuestionHint, securityQuestionTitle, startButton, step1,
          step2, step3, step4, stepConnector1, stepConnector2, stepConnector3, titleText);
    }
    // getResourceName turns the int id into its full package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
