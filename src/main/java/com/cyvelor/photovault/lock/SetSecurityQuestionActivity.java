/*
 * Collects a security question, its answer and an optional hint, stores them encrypted, and then
 * hands over to pattern setup. The end button requires a non-empty question and answer; otherwise
 * it shakes the first empty field and saves nothing. The start button blanks the stored number
 * password and goes back to setting it.
 */
package com.cyvelor.photovault.lock;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;

import androidx.appcompat.app.AppCompatActivity;

import app.databinding.SetSecurityQuestionBinding;

import com.cyvelor.photovault.R;

import crypto.PrefsCrypto;

public class SetSecurityQuestionActivity extends AppCompatActivity implements View.OnClickListener {
    SetSecurityQuestionBinding binding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = SetSecurityQuestionBinding.inflate(LayoutInflater.from(this));
        setContentView(binding.getRoot());

        binding.startButton.setOnClickListener(this);
        binding.endButton.setOnClickListener(this);
    }

    private void refresh() {
    }

    @Override
    protected void onResume() {
        super.onResume();
        refresh();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.end_button) {
            String question = binding.securityQuestionEditor.getEditableText().toString();
            String answer = binding.securityAnswerEditor.getEditableText().toString();
            String hint = binding.pwdHintEditor.getEditableText().toString();
            // The question is checked first, so when both fields are empty only the question field
            // shakes.
            if((question == null) || (question.length() == 0)) {
                // input question
                binding.securityQuestionEditor.startAnimation(AnimationUtils.loadAnimation(this, R.anim.shake));
                return;
            }
            if((answer == null) || (answer.length() == 0)) {
                // input answer to question
                binding.securityAnswerEditor.startAnimation(AnimationUtils.loadAnimation(this, R.anim.shake));
                return;
            }

            // All three values use PATTERN_LOCK_KEY as the PrefsCrypto key name, the same one the
            // pattern screen uses.
            PasswordStore.setSecurityQuestion(this, PrefsCrypto.encrypt(PasswordStore.PATTERN_LOCK_KEY, question));
            PasswordStore.setSecurityAnswer(this, PrefsCrypto.encrypt(PasswordStore.PATTERN_LOCK_KEY, answer));
            // An empty hint writes nothing, so any hint saved earlier stays in the store.
            if((hint!=null) && (hint.length()>0)) {
                PasswordStore.setSecurityQuestionHint(this, PrefsCrypto.encrypt(PasswordStore.PATTERN_LOCK_KEY, hint));
            }

            // Marks setup as in progress, so the pattern screen starts at drawing, shows skip and
            // blocks the back key.
            PasswordStore.setPwdInStep(this, true);
            startActivity(new Intent(this, SetPatternLockActivity.class));
            finish();
        }
        else if(id == R.id.start_button) {
            // back to set password
            PasswordStore.setNumberPassword(this, "");
            startActivity(new Intent(this, SetNumberPasswordActivity.class));
            finish();
        }
    }
}
