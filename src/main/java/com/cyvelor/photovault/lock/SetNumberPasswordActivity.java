/*
 * Sets a new numeric code in two entries, enter then confirm, and saves it encrypted with
 * PasswordStore.setNumberPassword. The step field drives the keypad title and the step indicators.
 * The two error states show a message, and after 2000 ms scheduleReset returns to STATE_ENTER with
 * an empty entry. When PasswordStore.isPwdInStep is true, the screen shows the four-step indicator
 * and continues to SetSecurityQuestionActivity after saving. Otherwise the indicators are hidden
 * and the screen simply finishes.
 */
package com.cyvelor.photovault.lock;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.databinding.SetNumberPwdBinding;

import com.cyvelor.photovault.R;
import crypto.PrefsCrypto;

public class SetNumberPasswordActivity extends AppCompatActivity implements NumberKeypad.KeypadListener, View.OnClickListener {
    private static final int STATE_ENTER = 0;
    private static final int STATE_CONFIRM = 1;
    private static final int STATE_MISMATCH = 2;
    private static final int STATE_TOO_SHORT = 3;
    SetNumberPwdBinding binding;
    private NumberKeypad keypad;
    /**
     * One of the STATE_ constants; error states last until the delayed reset.
     */
    int step = STATE_ENTER;
    /**
     * The first entry, held until it is confirmed and cleared in onDestroy.
     */
    String firstPassword;

    @Override
    public void onPasswordChanged(String password) {
        // The end button follows the four-digit minimum only in the first stage. In the confirm
        // stage it keeps the visibility it had, which is visible.
        if (step == STATE_ENTER) {
            if (password != null && password.length() >= 4) {
                binding.endButton.setVisibility(View.VISIBLE);
            } else {
                binding.endButton.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public void onForgetPassword() {
        //forget password press.
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.end_button) {
            if (step == STATE_ENTER) {
                String password = keypad.editor.getEditableText().toString();
                // Codes shorter than four characters are rejected. For example, "123" gives
                // STATE_TOO_SHORT and a reset after 2000 ms.
                if (TextUtils.isEmpty(password) || password.length() < 4) {
                    step = STATE_TOO_SHORT;
                    scheduleReset();
                } else {
                    // go to stage 2
                    firstPassword = keypad.editor.getEditableText().toString();
                    step = STATE_CONFIRM;
                    // The entry is cleared so the same keypad takes the confirmation.
                    keypad.editor.getEditableText().clear();
                }
            } else if (step == STATE_CONFIRM) {
                String password = keypad.editor.getEditableText().toString();
                // For example, "1234" then "1243" gives STATE_MISMATCH, and the user starts again
                // from the first entry.
                if (password != null && password.equals(firstPassword)) {
                    // password is confirmed correct, save it
                    String cipherText = PrefsCrypto.encrypt(PasswordStore.PATTERN_LOCK_KEY, password);
                    PasswordStore.setNumberPassword(this, cipherText);
                    // During first-time setup, the flow goes on to the security question;
                    // otherwise the screen just closes.
                    if(PasswordStore.isPwdInStep(this)) {
                        startActivity(new Intent(this, SetSecurityQuestionActivity.class));
                        Toast.makeText(this, R.string.num_pwd_saved, Toast.LENGTH_LONG).show();
                        finish();
                    } else {
                        Toast.makeText(this, R.string.num_pwd_saved, Toast.LENGTH_LONG).show();
                        finish();
                    }
                } else {
                    step = STATE_MISMATCH;
                    scheduleReset();
                }
            }
            // Runs after every branch, so the title shows the new step at once.
            updateStepIndicator();
        }
    }

    void scheduleReset() {
        // The reset is posted on the root view and runs on the UI thread after 2000 ms.
        binding.getRoot().postDelayed(() -> resetPasswordEntry(), 2000L);
    }

    private void resetPasswordEntry() {
        // keypad is null after onDestroy, so a reset that fires after the screen is gone does
        // nothing.
        if(keypad != null) {
            step = STATE_ENTER;
            keypad.editor.getEditableText().clear();
            // A null entry in the first stage hides the end button again.
            onPasswordChanged(null);
            updateStepIndicator();
        }
    }

    private void updateStepIndicator() {
        switch (step) {
            case STATE_ENTER:
                keypad.titleView.setText(R.string.number_enter_new_password);
                binding.step1.getDrawable().setTint(getResources().getColor(R.color.step_focus_color));
                binding.step2.getDrawable().setTint(getResources().getColor(R.color.step_gray_color));
                binding.step3.getDrawable().setTint(getResources().getColor(R.color.step_gray_color));
                binding.step4.getDrawable().setTint(getResources().getColor(R.color.step_gray_color));
                break;
            case STATE_CONFIRM:
                keypad.titleView.setText(R.string.number_enter_new_password_again);
                binding.step1.getDrawable().setTint(getResources().getColor(R.color.step_gray_color));
                binding.step2.getDrawable().setTint(getResources().getColor(R.color.step_focus_color));
                binding.step3.getDrawable().setTint(getResources().getColor(R.color.step_gray_color));
                binding.step4.getDrawable().setTint(getResources().getColor(R.color.step_gray_color));
                break;
            // Error states change only the title and leave the indicator tints as they were.
            case STATE_MISMATCH:
                keypad.titleView.setText(R.string.pwd_not_match);
                break;
            case STATE_TOO_SHORT:
                keypad.titleView.setText(R.string.password_too_short);
                break;
        }
        // Checked on every update, so the indicators stay hidden outside first-time setup.
        if(!PasswordStore.isPwdInStep(this)) {
            hideStepIndicators();
        }
    }

    void hideStepIndicators() {
        binding.step1.setVisibility(View.GONE);
        binding.step2.setVisibility(View.GONE);
        binding.step3.setVisibility(View.GONE);
        binding.step4.setVisibility(View.GONE);
        binding.stepConnector1.setVisibility(View.GONE);
        binding.stepConnector2.setVisibility(View.GONE);
        binding.stepConnector3.setVisibility(View.GONE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = SetNumberPwdBinding.inflate(LayoutInflater.from(this));
        setContentView(binding.getRoot());

        step = STATE_ENTER;
        keypad = new NumberKeypad(binding.getRoot());
        keypad.setListener(this);
        keypad.forgetPwdView.setVisibility(View.GONE);
        // The button stays hidden until four digits are typed, as onPasswordChanged shows it.
        binding.endButton.setVisibility(View.INVISIBLE);
        binding.endButton.setOnClickListener(this);
        updateStepIndicator();
        PasswordStore.isPwdInStep(this);
    }

    @Override
    protected void onDestroy() {
        keypad = null;
        firstPassword = null;
        super.onDestroy();
    }
}
