/*
 * Unlocks the app with a drawn pattern, checked against the decrypted stored pattern, or with
 * biometrics. The newNumPwdLogin field comes from NumberLoginActivity's intent extra, or from
 * saved state, and decides whether success leads to setting a new numeric code or to
 * HiddenFilesActivity. Any pause finishes the screen, except while the enrollment screen is open.
 * To allow that, enrolling is set just before startActivityForResult and cleared in
 * onActivityResult. If no pattern is stored, the user is sent to SetPatternLockActivity instead.
 */
package com.cyvelor.photovault.lock;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.biometric.BiometricManager;
import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;

import app.databinding.PatternLoginBinding;

import com.cyvelor.photovault.AppPreferences;
import com.cyvelor.photovault.HiddenFilesActivity;
import com.cyvelor.photovault.MainActivity;
import com.cyvelor.photovault.R;
import com.cyvelor.photovault.patternlock.PatternLockView;
import crypto.PrefsCrypto;

import java.util.concurrent.Executor;

public class PatternLoginActivity extends AppCompatActivity implements View.OnClickListener {
    PatternLoginBinding binding;

    /**
     * True when this login is the check that comes before choosing a new numeric code. It is kept
     * across recreation by onSaveInstanceState.
     */
    boolean newNumPwdLogin;
    private Executor executor;
    private BiometricPrompt biometricPrompt;
    private BiometricPrompt.PromptInfo promptInfo;

    /**
     * Matched in onActivityResult to re-check biometrics after enrollment.
     */
    static final int REQUEST_BIOMETRIC_ENROLL = 0;
    /** True while the enrollment screen is open for a result. */
    private boolean enrolling;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.change_num_lock:
            case R.id.next_step:
                // Makes number login the default again before switching to it.
                PasswordStore.setDefaultPatternLogin(this, false);
                startActivity(new Intent(this, NumberLoginActivity.class));
                finish();
                break;
            case R.id.back_btn:
                finish();
                break;
            default:
                break;
        }
    }

    class PatternListener implements PatternLockView.PatternLockListener {
        @Override
        public void onPatternComplete(String password) {
            // The stored pattern is decrypted on every attempt instead of being kept in a field. A
            // null decrypt result never equals the drawn pattern, so the attempt fails.
            if(password.equals(PrefsCrypto.decrypt(PasswordStore.PATTERN_LOCK_KEY, PasswordStore.getPatternPassword(PatternLoginActivity.this)))) {
                openNextScreen();
            } else {
                // On a wrong pattern, the drawing stays visible for 2000 ms before it clears, and
                // a retry message is shown.
                binding.patternLockView.clearPatternDelayed(2000L);
                binding.stateText.setText(R.string.pattern_lock_try_confirm);
            }
        }

        @Override
        public void onPatternTooShort() {
            binding.stateText.setText(R.string.pattern_lock_password_too_short);
        }

        @Override
        public void onPatternReset() {
            binding.stateText.setText(R.string.change_patter_lock);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A fresh start reads the flag from the intent; a recreation uses the copy saved in
        // onSaveInstanceState.
        if(savedInstanceState == null) {
            newNumPwdLogin = getIntent().getBooleanExtra(PasswordStore.NEW_NUM_PWD_LOGIN_KEY, false);
        } else {
            newNumPwdLogin = savedInstanceState.getBoolean(PasswordStore.NEW_NUM_PWD_LOGIN_KEY, false);
        }

        binding = PatternLoginBinding.inflate(LayoutInflater.from(this));
        setContentView(binding.getRoot());

        binding.backBtn.setOnClickListener(this);
        binding.nextStep.setOnClickListener(this);
        binding.patternLockView.setPatternLockEventListener(new PatternListener());
        binding.changeNumLock.setOnClickListener(this);

        String pattern = PasswordStore.getPatternPassword(this);
        // With no stored pattern, setup is opened instead. finish() does not end onCreate, so the
        // lines below still run once.
        if(pattern == null || pattern.length() == 0) {
            startActivity(new Intent(this, SetPatternLockActivity.class));
            finish();
        }

        // In the new-code flow, the routes to number login are hidden, so the user must verify
        // with a pattern or biometrics.
        if(newNumPwdLogin) {
            binding.nextStep.setVisibility(View.INVISIBLE);
            binding.changeNumLock.setVisibility(View.INVISIBLE);
        }

        checkBiometricAvailability();
    }

    /**
     * Any pause finishes this screen, so it is never resumed from the background and must be
     * started again. Only the enrollment screen it opens for a result leaves it waiting.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (!enrolling)
            finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the flag so a recreated screen still ends in the same place.
        outState.putBoolean(PasswordStore.NEW_NUM_PWD_LOGIN_KEY, newNumPwdLogin);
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
            case BiometricManager.BIOMETRIC_SUCCESS:
                if(AppPreferences.isBiometricLoginEnabled(this)) {
                    binding.bioLogin.setVisibility(View.GONE);
                    setupBiometricLogin(true);
                } else {
                    binding.bioLogin.setVisibility(View.VISIBLE);
                    setupBiometricLogin(false);
                }
                break;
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
        executor = ContextCompat.getMainExecutor(this);
        biometricPrompt = new BiometricPrompt(
                this, executor, new BiometricPrompt.AuthenticationCallback() {
            @Override
            public void onAuthenticationError(
                    int errorCode,
                    @NonNull CharSequence errString
            ) {
                // Cancellation and other errors leave the pattern view usable.
                super.onAuthenticationError(errorCode, errString);
            }
            @Override
            public void onAuthenticationSucceeded(
                    @NonNull BiometricPrompt.AuthenticationResult result
            ) {
                super.onAuthenticationSucceeded(result);
                // Shares the same exit as a correct pattern.
                openNextScreen();
            }
            @Override
            public void onAuthenticationFailed() {
                super.onAuthenticationFailed();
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

    private void openNextScreen() {
        // Unlike NumberLoginActivity, this reads the field rather than the stored flag, and it has
        // no change-pattern branch.
        if (newNumPwdLogin) {
            PasswordStore.setNewNumPwdLogin(this, false);
            PasswordStore.setPwdInStep(this, false);
            startActivity(new Intent(this, SetNumberPasswordActivity.class));
        }
        else {
            MainActivity.sIsRunning = true;
            startActivity(new Intent(this, HiddenFilesActivity.class));
        }
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cleared first, whatever the result, so the next pause finishes the screen again.
        enrolling = false;
        // A cancelled or failed enrollment leaves the biometric button as it was.
        if (resultCode != RESULT_OK) return;

        switch (requestCode) {
            case REQUEST_BIOMETRIC_ENROLL:
                // Re-runs the check. If enrollment succeeded and biometric login is enabled, the
                // prompt now opens directly.
                checkBiometricAvailability();
        }
    }

    private void startBiometricAuth(View v) {
        biometricPrompt.authenticate(promptInfo);
    }

    private void launchBiometricEnroll(BiometricManager manager, View v) {
        if (manager.canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_WEAK) ==
                BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED) {
            Intent enrollIntent = new Intent(Settings.ACTION_BIOMETRIC_ENROLL);
            enrollIntent.putExtra(Settings.EXTRA_BIOMETRIC_AUTHENTICATORS_ALLOWED,
                    BiometricManager.Authenticators.BIOMETRIC_WEAK |
                            BiometricManager.Authenticators.DEVICE_CREDENTIAL
            );
            // Set before starting, because launching the enrollment screen pauses this one and
            // onPause reads the flag.
            enrolling = true;
            startActivityForResult(enrollIntent, REQUEST_BIOMETRIC_ENROLL);
        }
    }
}
