/*
 * Binds the numeric-password login layout. It covers a ten-digit keypad, back and clear keys, a
 * password editor and its title, biometric and next-step icons, links for switching to a pattern
 * lock and for a forgotten password, and two decorative images. Inflation hands the root to bind,
 * which resolves twenty child views one by one and fails fast on the first absent ID. back_btn is
 * read through the imported library R class, while every other ID is named through the app's R
 * class. rootLayout is not looked up: it is the root view itself.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyvelor.admoblib.R;

/**
 * Public fields are assigned once in the private constructor. After bind succeeds, a caller can
 * reach each view without casts or null checks.
 */
public final class NumberLoginBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout root;

  @NonNull
  public final AppCompatImageView backBtn;

  @NonNull
  public final AppCompatImageView bioLogin;

  @NonNull
  public final TextView changePatternLock;

  @NonNull
  public final TextView forgetPwd;

  @NonNull
  public final Button keypad0Button;

  @NonNull
  public final Button keypad1Button;

  @NonNull
  public final Button keypad2Button;

  @NonNull
  public final Button keypad3Button;

  @NonNull
  public final Button keypad4Button;

  @NonNull
  public final Button keypad5Button;

  @NonNull
  public final Button keypad6Button;

  @NonNull
  public final Button keypad7Button;

  @NonNull
  public final Button keypad8Button;

  @NonNull
  public final Button keypad9Button;

  @NonNull
  public final AppCompatImageView keypadBackButton;

  @NonNull
  public final AppCompatImageView keypadClearButton;

  @NonNull
  public final AppCompatImageView nextStep;

  @NonNull
  public final EditText numberPwdEditor;

  @NonNull
  public final TextView numberPwdInputTitle;

  /**
   * The same object as the private root. bind casts the root view rather than searching for a
   * child with this ID.
   */
  @NonNull
  public final ConstraintLayout rootLayout;

  @NonNull
  public final AppCompatImageView topDecorator;

  private NumberLoginBinding(@NonNull ConstraintLayout root, @NonNull AppCompatImageView backBtn,
      @NonNull AppCompatImageView bioLogin, @NonNull TextView changePatternLock,
      @NonNull TextView forgetPwd, @NonNull Button keypad0Button, @NonNull Button keypad1Button,
      @NonNull Button keypad2Button, @NonNull Button keypad3Button, @NonNull Button keypad4Button,
      @NonNull Button keypad5Button, @NonNull Button keypad6Button, @NonNull Button keypad7Button,
      @NonNull Button keypad8Button, @NonNull Button keypad9Button,
      @NonNull AppCompatImageView keypadBackButton, @NonNull AppCompatImageView keypadClearButton,
      @NonNull AppCompatImageView nextStep, @NonNull EditText numberPwdEditor,
      @NonNull TextView numberPwdInputTitle, @NonNull ConstraintLayout rootLayout,
      @NonNull AppCompatImageView topDecorator) {
    this.root = root;
    this.backBtn = backBtn;
    this.bioLogin = bioLogin;
    this.changePatternLock = changePatternLock;
    this.forgetPwd = forgetPwd;
    this.keypad0Button = keypad0Button;
    this.keypad1Button = keypad1Button;
    this.keypad2Button = keypad2Button;
    this.keypad3Button = keypad3Button;
    this.keypad4Button = keypad4Button;
    this.keypad5Button = keypad5Button;
    this.keypad6Button = keypad6Button;
    this.keypad7Button = keypad7Button;
    this.keypad8Button = keypad8Button;
    this.keypad9Button = keypad9Button;
    this.keypadBackButton = keypadBackButton;
    this.keypadClearButton = keypadClearButton;
    this.nextStep = nextStep;
    this.numberPwdEditor = numberPwdEditor;
    this.numberPwdInputTitle = numberPwdInputTitle;
    this.rootLayout = rootLayout;
    this.topDecorator = topDecorator;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return root;
  }

  @NonNull
  public static NumberLoginBinding inflate(@NonNull LayoutInflater inflater) {
    // Convenience overload with no parent and no attaching. The caller must add getRoot() to a
    // hierarchy itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NumberLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout ID is qualified with the app's R class, because the unqualified R imported here
    // is the library's. attachToParent is held back from the inflater, so attaching happens only
    // through the flag below.
    View root = inflater.inflate(com.cyvelor.photovault.R.layout.activity_number_login, parent,
        false);
    if (attachToParent) {
      // Reached only when attachToParent is true, so parent must be non-null in that case or this
      // call throws.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NumberLoginBinding bind(@NonNull View rootView) {
    // Tracks the ID under lookup so that, after a break, the code below can report which view was
    // missing.
    int id;
    missingId: {
      // The first lookup goes through the library R class imported at the top. All later lookups
      // name the app's R class explicitly.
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

      id = com.cyvelor.photovault.R.id.change_pattern_lock;
      TextView changePatternLock = ViewBindings.findChildViewById(rootView, id);
      if (changePatternLock == null) {
        break missingId;
      }

      id = com.cyvelor.photovault.R.id.forget_pwd;
      TextView forgetPwd = ViewBindings.findChildViewById(rootView, id);
      if (forgetPwd == null) {
        break missingId;
      }

      // The ten digit keys are checked in order from 0 to 9. If several are missing, only the
      // lowest-numbered one is reported, because the first failure breaks out.
      id = com.cyvelor.photovault.R.id.keypad0_button;
      Button keypad0Button = ViewBindings.findChildViewById(rootView, id);
      if (keypad0Button == null) {
        break missingId;
      }

      id = com.cyvelor.photovault.R.id.keypad1_button;
      Button keypad1Button = ViewBindings.findChildViewById(rootView, id);
      if (keypad1Button == null) {
        break missingId;
      }

      id = com.cyvelor.photovault.R.id.keypad2_button;
      Button keypad2Button = ViewBindings.findChildViewById(rootView, id);
      if (keypad2Button == null) {
        break missingId;
      }

      id = com.cyvelor.photovault.R.id.keypad3_button;
      Button keypad3Button = ViewBindings.findChildViewById(rootView, id);
      if (keypad3Button == null) {
        break missingId;
      }

      id = com.cyvelor.photovault.R.id.keypad4_button;
      Button keypad4Button = ViewBindings.findChildViewById(rootView, id);
      if (keypad4Button == null) {
        break missingId;
      }

      id = com.cyvelor.photovault.R.id.keypad5_button;
      Button keypad5Button = ViewBindings.findChildViewById(rootView, id);
      if (keypad5Button == null) {
        break missingId;
      }

      id = com.cyvelor.photovault.R.id.keypad6_button;
      Button keypad6Button = ViewBindings.findChildViewById(rootView, id);
      if (keypad6Button == null) {
        break missingId;
      }

      id = com.cyvelor.photovault.R.id.keypad7_button;
      Button keypad7Button = ViewBindings.findChildViewById(rootView, id);
      if (keypad7Button == null) {
        break missingId;
      }

      id = com.cyvelor.photovault.R.id.keypad8_button;
      Button keypad8Button = ViewBindings.findChildViewById(rootView, id);
      if (keypad8Button == null) {
        break missingId;
      }

      id = com.cyvelor.photovault.R.id.keypad9_button;
      Button keypad9Button = ViewBindings.findChildViewById(rootView, id);
      if (keypad9Button == null) {
        break missingId;
      }

      id = com.cyvelor.photovault.R.id.keypad_back_button;
      AppCompatImageView keypadBackButton = ViewBindings.findChildViewById(rootView, id);
      if (keypadBackButton == null) {
        break missingId;
      }

      id = com.cyvelor.photovault.R.id.keypad_clear_button;
      AppCompatImageView keypadClearButton = ViewBindings.findChildViewById(rootView, id);
      if (keypadClearButton == null) {
        break missingId;
      }

      id = com.cyvelor.photovault.R.id.next_step;
      AppCompatImageView nextStep = ViewBindings.findChildViewById(rootView, id);
      if (nextStep == null) {
        break missingId;
      }

      // The editor must be an EditText or a subclass, since the generic lookup result is assigned
      // to that type.
      id = com.cyvelor.photovault.R.id.number_pwd_editor;
      EditText numberPwdEditor = ViewBindings.findChildViewById(rootView, id);
      if (numberPwdEditor == null) {
        break missingId;
      }

      id = com.cyvelor.photovault.R.id.number_pwd_input_title;
      TextView numberPwdInputTitle = ViewBindings.findChildViewById(rootView, id);
      if (numberPwdInputTitle == null) {
        break missingId;
      }

      // A cast of the root, not a lookup. If the root is not a ConstraintLayout, this throws
      // ClassCastException before the top_decorator check runs.
      ConstraintLayout rootLayout = (ConstraintLayout) rootView;

      id = com.cyvelor.photovault.R.id.top_decorator;
      AppCompatImageView topDecorator = ViewBindings.findChildViewById(rootView, id);
      if (topDecorator == null) {
        break missingId;
      }

      // Reached only when all twenty lookups found views. The root is passed twice, once as root
      // and once as rootLayout, so getRoot() and rootLayout return the same instance.
      return new NumberLoginBinding((ConstraintLayout) rootView, backBtn, bioLogin,
          changePatternLock, forgetPwd, keypad0Button, keypad1Button, keypad2Button, keypad3Button,
          keypad4Button, keypad5Button, keypad6Button, keypad7Button, keypad8Button, keypad9Button,
          keypadBackButton, keypadClearButton, nextStep, numberPwdEditor, numberPwdInputTitle,
          rootLayout, topDecorator);
    }
    // getResourceName turns the failing ID into its full package:type/entry name for the message.
    // An ID unknown to these resources makes this call throw instead.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
