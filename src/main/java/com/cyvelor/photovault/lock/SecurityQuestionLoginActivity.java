/*
 * Recovers access when the numeric code is forgotten. It shows the decrypted security question and
 * an optional hint, then checks the typed answer. The check encrypts the answer and compares it
 * with the stored ciphertext. On a match, it opens SetNumberPasswordActivity with the in-step flag
 * off; on a mismatch or an empty answer, it shakes the input field.
 */
package com.cyvelor.photovault.lock;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;

import androidx.appcompat.app.AppCompatActivity;

import app.databinding.SecurityQuestionLoginBinding;

import com.cyvelor.photovault.R;
import crypto.PrefsCrypto;

public class SecurityQuestionLoginActivity extends AppCompatActivity implements View.OnClickListener {
    SecurityQuestionLoginBinding binding;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = SecurityQuestionLoginBinding.inflate(LayoutInflater.from(this));
        setContentView(binding.getRoot());

        binding.backButton.setOnClickListener(this);
        binding.startButton.setOnClickListener(this);
        binding.endButton.setOnClickListener(this);

        String question = PrefsCrypto.decrypt(PasswordStore.PATTERN_LOCK_KEY, PasswordStore.getSecurityQuestion(this));
        binding.securityQuestionTitle.setText(question);

        String hint = PrefsCrypto.decrypt(PasswordStore.PATTERN_LOCK_KEY, PasswordStore.getSecurityQuestionHint(this));
        // The hint line is filled only when a non-empty hint is stored; otherwise the layout's own
        // text stays.
        if(hint != null && hint.length() > 0) {
            binding.hintTextView.setText(this.getResources().getString(R.string.pwd_hint_fmt, hint));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.end_button:
                boolean hasError = false;
                String answer = binding.securityAnswerEditor.getEditableText().toString();
                // An empty answer fails at once, without encrypting anything.
                if(answer == null || answer.length() == 0) {
                    hasError = true;
                }

                if(!hasError) {
                    String savedAnswer = PasswordStore.getSecurityAnswer(this);
                    // Compares ciphertexts rather than plaintexts. A match therefore needs encrypt
                    // to give the same output for the same input, and the answer must match
                    // exactly, including case and spaces.
                    String inputAnswer = PrefsCrypto.encrypt(PasswordStore.PATTERN_LOCK_KEY, answer);
                    if (savedAnswer == null || inputAnswer == null || !savedAnswer.equals(inputAnswer)) {
                        hasError = true;
                    }
                }

                if(hasError) {
                    binding.securityAnswerEditor.startAnimation(AnimationUtils.loadAnimation(this, R.anim.shake));
                } else {
                    // With the in-step flag off, the new-code screen hides its step indicators and
                    // finishes after saving, instead of going on to security-question setup.
                    PasswordStore.setPwdInStep(this, false);
                    startActivity(new Intent(this, SetNumberPasswordActivity.class));
                    finish();
                }
                break;
            case R.id.back_btn:
            case R.id.start_button:
                finish();
                break;
            default:
                break;
        }
    }
}
