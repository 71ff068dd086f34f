/*
 * Runs the screen where a pattern lock is drawn, confirmed and saved, as a small state machine
 * held in step. If setup is not in progress, a pattern is already saved and the screen was not
 * opened from number login, the user must first redraw the saved pattern; otherwise drawing starts
 * at once. A drawn pattern is kept in firstPattern. The user taps continue and draws it again, and
 * only a matching second draw reaches the save step, where the end button stores it encrypted with
 * PrefsCrypto. PatternListener advances step on draw events and onClick advances it on button
 * taps; both call refreshButtons afterwards to match the buttons to the new step.
 */
package com.cyvelor.photovault.lock;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import app.databinding.SetPatternLockBinding;

import com.cyvelor.photovault.AppPreferences;
import com.cyvelor.photovault.MainActivity;
import com.cyvelor.photovault.R;
import com.cyvelor.photovault.patternlock.PatternLockView;

import crypto.PrefsCrypto;

public class SetPatternLockActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * True when the screen was opened from number login. It skips the saved-pattern check and is
     * kept across recreation through the saved instance state.
     */
    boolean fromNumberLogin;
    /**
     * Not kept in the saved instance state, so a recreated screen starts again from the step that
     * onCreate picks.
     */
    private int step;
    private final static int STEP_VERIFY_SAVED = 0;
    private final static int STEP_DRAW = 1;
    private final static int STEP_CONFIRM = 2;
    private final static int STEP_RECORDED = 3;
    private final static int STEP_SAVE = 4;

    /**
     * The pattern drawn in STEP_DRAW; the confirming draw is compared with it, and STEP_SAVE
     * stores it.
     */
    String firstPattern;
    /**
     * Delay in milliseconds before a rejected pattern is cleared from the view.
     */
    private static final long RETRY_DELAY_MS = 1000;
    SetPatternLockBinding binding;

    /**
     * Sets button texts, visibility and enablement for the current step. During setup the start
     * button reads skip; otherwise it reads cancel. The step indicators are hidden whenever setup
     * is not in progress.
     */
    private void refreshButtons() {
        if(!PasswordStore.isPwdInStep(this)) hideStepIndicators();
        switch(step) {
            case STEP_VERIFY_SAVED:
                binding.endButton.setVisibility(View.VISIBLE);
                binding.endButton.setText(R.string.input_password_to_continue);
                break;
            case STEP_DRAW:
                binding.startButton.setVisibility(View.VISIBLE);
                if(PasswordStore.isPwdInStep(this)) {
                    binding.startButton.setText(R.string.set_pattern_pwd_skip);
                } else {
                    binding.startButton.setText(R.string.pattern_lock_btn_cancel);
                }
                binding.endButton.setEnabled(false);
                binding.endButton.setVisibility(View.INVISIBLE);
                break;
            case STEP_CONFIRM:
                if(PasswordStore.isPwdInStep(this)) {
                    binding.startButton.setText(R.string.set_pattern_pwd_skip);
                } else {
                    binding.startButton.setText(R.string.pattern_lock_btn_cancel);
                }
                binding.endButton.setEnabled(false);
                binding.endButton.setVisibility(View.INVISIBLE);
                break;
            // Retry goes back to drawing and continue moves on to confirmation; both are handled
            // in onClick.
            case STEP_RECORDED:
                binding.startButton.setText(R.string.pattern_lock_btn_retry);
                binding.endButton.setText(R.string.pattern_lock_btn_continue);
                binding.endButton.setEnabled(true);
                binding.endButton.setVisibility(View.VISIBLE);
                break;
            case STEP_SAVE:
                if(PasswordStore.isPwdInStep(this)) {
                    binding.startButton.setText(R.string.set_pattern_pwd_skip);
                } else {
                    binding.startButton.setText(R.string.pattern_lock_btn_cancel);
                }
                binding.endButton.setText(R.string.pattern_lock_btn_confirm);
                binding.endButton.setEnabled(true);
                binding.endButton.setVisibility(View.VISIBLE);
                break;
        }
    }

    class PatternListener implements PatternLockView.PatternLockListener {
        @Override
        public void onPatternStarted() {
            binding.lockStateText.setText(R.string.pattern_lock_release_hint);
        }
        
        @Override
        public void onPatternCleared() {
            // Only the verify, confirm and draw steps show a hint when the drawing is cleared; the
            // recorded and save steps leave the text as it is.
            switch(step) {
                case STEP_VERIFY_SAVED:
                    binding.lockStateText.setText(R.string.pattern_lock_try_confirm);
                    break;
                case STEP_CONFIRM:
                    binding.lockStateText.setText(R.string.pattern_lock_try_confirm);
                    break;
                case STEP_DRAW:
                    binding.lockStateText.setText(R.string.pattern_lock_password_too_short);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onPatternComplete(String pattern) {
            switch(step) {
                case STEP_VERIFY_SAVED:
                    // The stored pattern is decrypted with the same key name used when saving, so
                    // a plain string comparison with the drawn pattern decides the match.
                    String pass = PrefsCrypto.decrypt(PasswordStore.PATTERN_LOCK_KEY, PasswordStore.getPatternPassword(SetPatternLockActivity.this));
                    // 密码验证通过，引导用户输入新的密码
                    if(pattern.equals(pass)) {
                        binding.lockStateText.setText(R.string.pattern_lock_draw_hint);
                        step = STEP_DRAW;
                        binding.patternLockView.clearPattern();
                        refreshButtons();
                    } else {
                        // 密码验证失败，提示重新输入
                        binding.lockStateText.setText(R.string.pattern_lock_try_confirm);
                        // Step stays STEP_VERIFY_SAVED, so the next drawing is checked against the
                        // saved pattern again.
                        binding.patternLockView.clearPatternDelayed(RETRY_DELAY_MS);
                    }
                    break;
                case STEP_DRAW:
                    // No length check is made here; the pattern is accepted as drawn.
                    firstPattern = pattern;
                    step = STEP_RECORDED;
                    binding.lockStateText.setText(R.string.pattern_lock_recorded);
                    // Blocks further drawing until the user picks retry or continue.
                    binding.patternLockView.setEnabled(false);
                    refreshButtons();
                    break;
                case STEP_RECORDED:
                    break;
                case STEP_CONFIRM:
                    // A mismatch keeps step at STEP_CONFIRM so the user can redraw. A null
                    // firstPattern is also treated as a mismatch.
                    if((firstPattern == null) || (!firstPattern.equals(pattern))) {
                        binding.patternLockView.clearPatternDelayed(RETRY_DELAY_MS);
                        binding.lockStateText.setText(R.string.pattern_lock_try_confirm);
                    } else  {
                        // The confirming drawing is not cleared, so the matched pattern stays
                        // visible while the save button is shown.
                        step = STEP_SAVE;
                        binding.lockStateText.setText(R.string.pattern_lock_new_hint);
                    }
                    refreshButtons();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            fromNumberLogin = savedInstanceState.getBoolean(PasswordStore.NUMBER_LOGIN_TO_CHANGE_PATTERN_KEY, false);
        }
        else {
            fromNumberLogin = getIntent().getBooleanExtra(PasswordStore.NUMBER_LOGIN_TO_CHANGE_PATTERN_KEY, false);
        }
        binding = SetPatternLockBinding.inflate(LayoutInflater.from(this));
        setContentView(binding.getRoot());
        binding.startButton.setOnClickListener(this);
        binding.endButton.setOnClickListener(this);
        binding.backButton.setOnClickListener(this);

        String pwd = PasswordStore.getPatternPassword(this);
        // With setup finished, a saved pattern present and fromNumberLogin false, the screen opens
        // at STEP_VERIFY_SAVED; if any one of these differs, it opens at STEP_DRAW.
        if(!PasswordStore.isPwdInStep(this) && (pwd != null) && (pwd.length() != 0) && !fromNumberLogin) {
            step = STEP_VERIFY_SAVED;
            binding.lockStateText.setText(R.string.pattern_confirm_saved_pattern);
        } else {
            step = STEP_DRAW;
            binding.lockStateText.setText(R.string.pattern_lock_draw_hint);
        }
        binding.patternLockView.setPatternLockEventListener(new PatternListener());

        refreshButtons();
        PasswordStore.isPwdInStep(this);
    }

    @Override
    protected void onDestroy() {
        firstPattern = null;
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // disable BACK key if we are in the process of first time setup
        if(PasswordStore.isPwdInStep(this)) {
            // During setup, back is consumed and nothing happens; the only ways out are the start
            // and end buttons.
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reapplies the button state each time the screen returns to the foreground.
        refreshButtons();
    }

    @Override
    public void onClick(View v) {
        if ((v.getId() == R.id.start_button) || v.getId() == R.id.back_btn) {
            // Outside STEP_RECORDED, the start and back buttons leave the screen. During setup
            // they go on to the main screen without saving a pattern; otherwise they just close
            // it.
            if(step != STEP_RECORDED) {
                if (PasswordStore.isPwdInStep(this)) {
                    MainActivity.sIsRunning = true;
                    startActivity(new Intent(this, MainActivity.class));
                    finish();
                } else finish();
            }
            else {
                // In STEP_RECORDED the start button means retry: the first drawing is dropped and
                // drawing starts over.
                step = STEP_DRAW;
                binding.lockStateText.setText(R.string.pattern_lock_draw_hint);
                binding.patternLockView.clearPattern();
                refreshButtons();
            }
        }
        else if (v.getId() == R.id.end_button) {
            switch(step) {
                case STEP_CONFIRM:
                    break;
                case STEP_RECORDED:
                    binding.lockStateText.setText(R.string.pattern_lock_draw_again_hint);
                    step = STEP_CONFIRM;
                    binding.patternLockView.clearPattern();
                    refreshButtons();
                    break;
                case STEP_DRAW:
                    break;
                case STEP_SAVE:
                    // firstPattern equals the confirming drawing here, since STEP_SAVE is reached
                    // only after a match.
                    PasswordStore.setPatternPassword(this, PrefsCrypto.encrypt(PasswordStore.PATTERN_LOCK_KEY, firstPattern));
                    Toast.makeText(this, R.string.pattern_setup_complete, Toast.LENGTH_SHORT).show();
                    if(PasswordStore.isPwdInStep(this)) {
                        // Only first-time setup ends by setting the review prompt and opening the
                        // main screen; a later change just closes this screen.
                        AppPreferences.setPromptReview(this, true);
                        startActivity(new Intent(this, MainActivity.class));
                        finish();
                    } else finish();
                    break;
                case STEP_VERIFY_SAVED:
                    // In the verify step the end button leads to number login instead, first
                    // recording in the store that the user came to change the pattern.
                    PasswordStore.setNumberLoginToChangePattern(this,true);
                    startActivity(new Intent(this, NumberLoginActivity.class));
                    finish();
                    break;
            }
        }
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps fromNumberLogin so that a recreated screen does not fall back to the saved-pattern
        // check.
        outState.putBoolean(PasswordStore.NUMBER_LOGIN_TO_CHANGE_PATTERN_KEY, fromNumberLogin);
    }

    /**
     * Called from refreshButtons whenever setup is not in progress.
     */
    void hideStepIndicators() {
        binding.step1.setVisibility(View.GONE);
        binding.stepConnector1.setVisibility(View.GONE);
        binding.step2.setVisibility(View.GONE);
        binding.stepConnector2.setVisibility(View.GONE);
        binding.step3.setVisibility(View.GONE);
        binding.stepConnector3.setVisibility(View.GONE);
        binding.step4.setVisibility(View.GONE);
    }
}
