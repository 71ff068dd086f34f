/*
 * Holds typed references to the views of set_number_pwd_activity: an EditText, ten digit keypad
 * buttons, back and clear image keys, four step images joined by three connector views, and
 * several texts and image buttons. inflate builds the tree and hands it to bind, which looks up 25
 * children by id in a fixed order and builds the binding only when every one is found. The first
 * missing id ends the walk and is named in a NullPointerException, so a binding that exists has no
 * null fields.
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

public final class SetNumberPwdBinding implements ViewBinding {
    /**
     * The inflated root returned by getRoot; bind passes the same object as container.
     */
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final AppCompatImageView backButton;

    /**
     * Not found by id: bind casts the root view itself, so this always equals getRoot().
     */
    @NonNull
    public final ConstraintLayout container;

    @NonNull
    public final AppCompatImageView endButton;

    @NonNull
    public final TextView forgetPwd;

    /**
     * keypad0Button to keypad9Button hold the ten digit keys; bind throws if any one of them is
     * absent.
     */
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
    public final EditText numberPwdEditor;

    @NonNull
    public final TextView numberPwdInputTitle;

    /**
     * step1 to step4 and the three connectors are all required; a layout with fewer steps makes
     * bind throw.
     */
    @NonNull
    public final AppCompatImageView step1;

    @NonNull
    public final AppCompatImageView step2;

    @NonNull
    public final AppCompatImageView step3;

    @NonNull
    public final AppCompatImageView step4;

    /**
     * The connectors are plain Views, so any view class at those ids passes the assignment in
     * bind.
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
     * Private and reached only from bind after every lookup has succeeded. Its parameter order
     * differs from the field order, with container after numberPwdInputTitle, and many
     * neighbouring parameters share a type, so two swapped arguments of the same type still
     * compile but wire fields to the wrong views.
     */
    private SetNumberPwdBinding(@NonNull ConstraintLayout rootView, @NonNull AppCompatImageView backButton,
            @NonNull AppCompatImageView endButton, @NonNull TextView forgetPwd,
            @NonNull Button keypad0Button, @NonNull Button keypad1Button, @NonNull Button keypad2Button,
            @NonNull Button keypad3Button, @NonNull Button keypad4Button, @NonNull Button keypad5Button,
            @NonNull Button keypad6Button, @NonNull Button keypad7Button, @NonNull Button keypad8Button,
            @NonNull Button keypad9Button, @NonNull AppCompatImageView keypadBackButton,
            @NonNull AppCompatImageView keypadClearButton, @NonNull EditText numberPwdEditor,
            @NonNull TextView numberPwdInputTitle, @NonNull ConstraintLayout container,
            @NonNull AppCompatImageView step1, @NonNull AppCompatImageView step2, @NonNull AppCompatImageView step3,
            @NonNull AppCompatImageView step4, @NonNull View stepConnector1, @NonNull View stepConnector2,
            @NonNull View stepConnector3, @NonNull TextView titleText) {
        this.rootView = rootView;
        this.backButton = backButton;
        this.endButton = endButton;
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
        this.numberPwdEditor = numberPwdEditor;
        this.numberPwdInputTitle = numberPwdInputTitle;
        this.container = container;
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

    /**
     * With no parent, LayoutInflater creates no LayoutParams for the root, so the root element's
     * layout_ attributes are not applied.
     */
    @NonNull
    public static SetNumberPwdBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static SetNumberPwdBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // attachToRoot is false so inflate returns the layout's own root; with true it would
        // return parent, and bind would cast and search the wrong view.
        View root = inflater.inflate(com.cyvelor.photovault.R.layout.set_number_pwd_activity, parent, false);
        // attachToParent true requires a non-null parent, since addView is called on it directly.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Each lookup uses ViewBindings.findChildViewById, which searches the views below rootView and
     * returns null when none carries the id; every null ends the walk.
     */
    @NonNull
    public static SetNumberPwdBinding bind(@NonNull View rootView) {
        // id holds the last looked-up view so a missing one can be reported by name.
        int id;
        // break missingId skips the return at the end of the block and lands on the error code
        // after it; the block has no other way out except that return.
        missingId: {
            // This id is resolved through the imported com.cyvelor.admoblib R class, while
            // every other id here goes through com.cyvelor.photovault R. Changing the import
            // changes which class this lookup reads.
            id = R.id.back_btn;
            // A view that exists but has a different class is not reported by name: the assignment
            // to the typed local throws ClassCastException instead of breaking.
            AppCompatImageView backButton = ViewBindings.findChildViewById(rootView, id);
            if (backButton == null) {
                break missingId;
            }

            id = com.cyvelor.photovault.R.id.end_button;
            AppCompatImageView endButton = ViewBindings.findChildViewById(rootView, id);
            if (endButton == null) {
                break missingId;
            }

            id = com.cyvelor.photovault.R.id.forget_pwd;
            TextView forgetPwd = ViewBindings.findChildViewById(rootView, id);
            if (forgetPwd == null) {
                break missingId;
            }

            // Digits are checked 0 through 9; with keypad3_button and keypad7_button both absent,
            // only keypad3_button is named, because the walk stops at the first failure.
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

            // The root is reused as container without a lookup, so this step cannot break the
            // walk; the cast throws ClassCastException if the root is not a ConstraintLayout.
            ConstraintLayout container = (ConstraintLayout) rootView;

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

            // Reached only when all 25 lookups returned a view; the rootView cast here and
            // container are the same object.
            return new SetNumberPwdBinding((ConstraintLayout) rootView, backButton, endButton, forgetPwd,
                    keypad0Button, keypad1Button, keypad2Button, keypad3Button, keypad4Button, keypad5Button,
                    keypad6Button, keypad7Button, keypad8Button, keypad9Button, keypadBackButton,
                    keypadClearButton, numberPwdEditor, numberPwdInputTitle, container, step1, step2, step3,
                    step4, stepConnector1, stepConnector2, stepConnector3, titleText);
        }
        // id still holds the failed lookup. Example: if step_3 is absent, the walk breaks at that
        // lookup, getResourceName gives the package:type/entry form ending in id/step_3, and the
        // message names step_3.
        String missingId = rootView.getResources().getResourceName(id);
        // The failure is thrown, not returned, so neither inflate nor bind ever hands back a
        // partly filled binding.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
