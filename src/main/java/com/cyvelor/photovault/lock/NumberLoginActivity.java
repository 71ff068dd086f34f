/*
 * Unlocks the app with a numeric code typed on a NumberKeypad, or with biometrics when the device
 * and the app's preferences allow it. The stored code is decrypted once in onCreate and compared
 * against the whole entry after every keypad change, so a match logs in without any submit step.
 * onLoginSuccess reads PasswordStore flags to choose where to go: the new-number-password flow,
 * the change-pattern flow, or HiddenFilesActivity. In the first two cases the flag is cleared
 * before the next screen starts, and the screen finishes in all three. Buttons hand over to
 * pattern login or to security-question recovery.
 */
package com.cyvelor.photovault.lock;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.biometric.BiometricManager;
import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;

import app.databinding.NumberLoginBinding;

import com.cyvelor.photovault.AppPreferences;
import com.cyvelor.photovault.HiddenFilesActivity;
import com.cyvelor.photovault.MainActivity;
import com.cyvelor.photovault.R;
import crypto.PrefsCrypto;

import java.util.concurrent.Executor;

public class NumberLoginActivity extends AppCompatActivity implements NumberKeypad.KeypadListener, View.OnClickListener {
    /**
     * Plaintext of the stored code, decrypted in onCreate and dropped in onDestroy.
     */
    String savedPassword;
    NumberLoginBinding binding;
    private NumberKeypad keypad;
    private Executor executor;
    private BiometricPrompt biometricPrompt;
    private BiometricPrompt.PromptInfo promptInfo;

    /**
     * Request code passed when opening the system enrollment screen.
     */
    private static final int REQUEST_BIOMETRIC_ENROLL = 0;

    @Override
    public void onPasswordChanged(String password) {
        // Exact string equality on the full entry. For example, with "1234" stored, typing 1, 2,
        // 3, 4 logs in on the fourth digit. A null savedPassword means no entry ever matches.
        if(savedPassword != null && savedPassword.equals(password)) {
            onLoginSuccess();
        }
    }

    @Override
    public void onForgetPassword() {}

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.change_pattern_lock:
            case R.id.next_step:
                // Records pattern login as the default before switching to it;
                // PatternLoginActivity sets the same flag back to false when the user switches the
                // other way.
                PasswordStore.setDefaultPatternLogin(this, true);
                Intent intent = new Intent(this, PatternLoginActivity.class);
                // The new-number-password flag moves from storage into an intent extra. It is
                // cleared in PasswordStore and passed as NEW_NUM_PWD_LOGIN_KEY, so
                // PatternLoginActivity keeps it in its own field and saved state.
                if (PasswordStore.isNewNumPwdLogin(this)) {
                    PasswordStore.setNewNumPwdLogin(this, false);
                    intent.putExtra(PasswordStore.NEW_NUM_PWD_LOGIN_KEY, true);
                }
                startActivity(intent);
                finish();
                break;
            case R.id.forget_pwd:
                startActivity(new Intent(this, SecurityQuestionLoginActivity.class));
                finish();
                break;
            case R.id.back_btn:
                // Clearing the flag on the way out stops a later launch from reopening in the
                // change-number flow.
                PasswordStore.setNewNumPwdLogin(this, false);
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = NumberLoginBinding.inflate(LayoutInflater.from(this));
        setContentView(binding.getRoot());
        keypad = new NumberKeypad(binding.getRoot());
        keypad.setListener(this);
        // All values in this package are encrypted and decrypted with
        // PasswordStore.PATTERN_LOCK_KEY.
        savedPassword = PrefsCrypto.decrypt(PasswordStore.PATTERN_LOCK_KEY, PasswordStore.getNumberPassword(this));
        binding.backBtn.setOnClickListener(this);
        binding.changePatternLock.setOnClickListener(this);
        binding.nextStep.setOnClickListener(this);
        // Underlines the forget-password text and makes it a click target handled by onClick.
        Paint forgetPwdPaint = keypad.forgetPwdView.getPaint();
        keypad.forgetPwdView.setOnClickListener(this);
        forgetPwdPaint.setFlags(Paint.UNDERLINE_TEXT_FLAG);
        forgetPwdPaint.setAntiAlias(true);
        // Runs after the keypad exists, because it writes keypad.titleView.
        updateHintVisibility();
        checkBiometricAvailability();
    }

    @Override
    protected void onDestroy() {
        keypad = null;
        savedPassword = null;
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key behaves like the back button. Other keys return false, so they are
        // not consumed here.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            PasswordStore.setNewNumPwdLogin(this, false);
            finish();
            return true;
        }
        return false;
    }

    private void updateHintVisibility() {
        String pattern = PasswordStore.getPatternPassword(this);
        // The switch-to-pattern control only makes sense when a pattern is stored. With none
        // stored, both it and next_step stay hidden.
        if(pattern != null && pattern.length() > 0) {
            if(PasswordStore.isNewNumPwdLogin(this)) {
                binding.changePatternLock.setVisibility(View.VISIBLE);
                binding.changePatternLock.setText(R.string.draw_pattern_to_continue);
                keypad.titleView.setText(R.string.number_enter_old_password);
            } else {
                binding.changePatternLock.setVisibility(View.VISIBLE);
                binding.changePatternLock.setText(R.string.change_patter_lock);
                keypad.titleView.setText(R.string.number_enter_password);
            }

            // In the change-pattern flow, both ways of leaving for pattern login are hidden, so
            // the user must enter the code.
            if(PasswordStore.isNumberLoginToChangePattern(this)) {
                binding.nextStep.setVisibility(View.INVISIBLE);
                binding.changePatternLock.setVisibility(View.INVISIBLE);
            }
        } else {
            binding.changePatternLock.setVisibility(View.INVISIBLE);
            binding.nextStep.setVisibility(View.INVISIBLE);
        }
    }

    void checkBiometricAvailability() {
        if(!AppPreferences.isFingerprintAvailable(this)) {
            binding.bioLogin.setVisibility(View.GONE);
            return;
        }
        BiometricManager biometricManager = BiometricManager.from(this);
        // Biometrics alone: the prompt below offers no device credential, so a screen lock
        // without enrolled biometrics counts as nothing enrolled.
        int result = biometricManager.canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_WEAK);
        switch (result) {
            // If biometric login is enabled, the prompt opens at once and the button is hidden. If
            // it is not enabled, the button is shown and the prompt opens only on a tap.
            case BiometricManager.BIOMETRIC_SUCCESS:
                if(AppPreferences.isBiometricLoginEnabled(this)) {
                    binding.bioLogin.setVisibility(View.GONE);
                    setupBiometricLogin(true);
                } else {
                    binding.bioLogin.setVisibility(View.VISIBLE);
                    setupBiometricLogin(false);
                }
                break;
            // With no biometrics enrolled but the preference on, the button offers enrollment
            // instead of a prompt. With the preference off, it is hidden.
            case BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED:
                if(AppPreferences.isBiometricLoginEnabled(this)) {
                    binding.bioLogin.setVisibility(View.VISIBLE);
                    binding.bioLogin.setOnClickListener(v -> launchBiometricEnroll(biometricManager, v));
                } else {
                    binding.bioLogin.setVisibility(View.GONE);
                }
                break;
            default:
                binding.bioLogin.setVisibility(View.GONE);
                break;
        }
    }

    private void setupBiometricLogin(boolean directRun) {
        // The main executor runs the callbacks on the UI thread, where onLoginSuccess starts
        // activities and finishes this one.
        executor = ContextCompat.getMainExecutor(this);
        biometricPrompt = new BiometricPrompt(
                this, executor, new BiometricPrompt.AuthenticationCallback() {
            @Override
            public void onAuthenticationError(
                    int errorCode,
                    @NonNull CharSequence errString
            ) {
                // Errors, including the user cancelling, change nothing here, so the keypad stays
                // usable.
                super.onAuthenticationError(errorCode, errString);
            }
            @Override
            public void onAuthenticationSucceeded(
                    @NonNull BiometricPrompt.AuthenticationResult result
            ) {
                super.onAuthenticationSucceeded(result);
                onLoginSuccess();
            }
            @Override
            public void onAuthenticationFailed() {
                super.onAuthenticationFailed();
                // Called for a biometric that did not match; only a toast is shown.
                Toast.makeText(getApplicationContext(), "Authentication failed",
                        Toast.LENGTH_SHORT).show();
            }
        });

        promptInfo = new BiometricPrompt.PromptInfo.Builder()
                .setTitle(getResources().getString(R.string.biometric_login_title))
                .setSubtitle(getResources().getString(R.string.biometric_login_subtitle))
                .setNegativeButtonText(getResources().getString(R.string.common_dialog_cancel))
                .build();

        if(directRun) {
            biometricPrompt.authenticate(promptInfo);
        } else {
            binding.bioLogin.setOnClickListener(this::startBiometricAuth);
        }
    }

    void onLoginSuccess() {
        // Flags are checked in order, so the new-number-password flow wins if both flags are set.
        if(PasswordStore.isNewNumPwdLogin(this)) {
            PasswordStore.setNewNumPwdLogin(this, false);
            PasswordStore.setPwdInStep(this, false);
            startActivity(new Intent(this, SetNumberPasswordActivity.class));
        } else if (PasswordStore.isNumberLoginToChangePattern(this)) {
            PasswordStore.setNumberLoginToChangePattern(this, false);
            Intent intent = new Intent(this, SetPatternLockActivity.class);
            intent.putExtra(PasswordStore.NUMBER_LOGIN_TO_CHANGE_PATTERN_KEY, true);
            startActivity(intent);
        } else {
            // MainActivity.sIsRunning is set before the hidden-files screen opens.
            MainActivity.sIsRunning = true;
            startActivity(new Intent(this, HiddenFilesActivity.class));
        }
        // Reached on every branch, so this screen never stays under the next one.
        finish();
    }

    private void startBiometricAuth(View v) {
        biometricPrompt.authenticate(promptInfo);
    }

    private void launchBiometricEnroll(BiometricManager manager, View v) {
        // Enrollment is checked again at tap time because it may have changed since the button was
        // wired. If biometrics are now enrolled, the tap does nothing.
        if (manager.canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_WEAK) ==
                BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED) {
            Intent enrollIntent = new Intent(Settings.ACTION_BIOMETRIC_ENROLL);
            // Tells the enrollment screen that weak biometrics or device credential are
            // acceptable.
            enrollIntent.putExtra(Settings.EXTRA_BIOMETRIC_AUTHENTICATORS_ALLOWED,
                    BiometricManager.Authenticators.BIOMETRIC_WEAK |
                            BiometricManager.Authenticators.DEVICE_CREDENTIAL
            );
            startActivityForResult(enrollIntent, REQUEST_BIOMETRIC_ENROLL);
        }
    }
}
