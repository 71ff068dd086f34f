/*
 * Robolectric tests that walk the lock screens as a user would: first-time setup of a number, a
 * security question and an optional pattern; login by number, by pattern and by biometrics; and
 * recovery through the security answer. Each test builds one activity and acts on its views.
 * started then takes the intent that the activity or the application launched and passes it to the
 * builder of the next screen, so the order of screens is checked step by step. Secrets are written
 * and read through PasswordStore, encrypted with PrefsCrypto and PATTERN_LOCK_KEY. Handlers posted
 * with a delay are run by idling the main looper for a set time.
 */
package com.cyvelor.photovault.lock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.lifecycle.ProcessLifecycleOwnerInitializer;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvelor.photovault.AppPreferences;
import com.cyvelor.photovault.HiddenFilesActivity;
import com.cyvelor.photovault.MainActivity;
import com.cyvelor.photovault.R;
import com.cyvelor.photovault.TestDevice;
import com.cyvelor.photovault.patternlock.PatternLockView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.shadows.ShadowContextWrapper;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import crypto.PrefsCrypto;

/** Password setup, vault login and the forgotten-password path, screen by screen. */
@RunWith(RobolectricTestRunner.class)
public class LockFlowTest {
    private Application app;

    @Before
    public void setUp() throws ReflectiveOperationException {
        // Cleared first so no test sees secrets stored by another.
        TestDevice.forgetPasswordStore();
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class);
        TestDevice.addStorage();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.MANAGE_EXTERNAL_STORAGE);
    }

    @Test
    public void firstSetupFromHiddenFilesTile() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        clickTile(main, main.getString(R.string.hidden_files));
        // With no password stored, the hidden files tile starts number setup.
        Intent next = started(main, SetNumberPasswordActivity.class);

        // The started intent is passed to the builder so the setup screen gets whatever extras
        // came with it.
        SetNumberPasswordActivity setNumber = Robolectric.buildActivity(SetNumberPasswordActivity.class, next).setup().get();
        View end = setNumber.findViewById(R.id.end_button);
        TestDevice.type(setNumber, "123");
        assertEquals(View.INVISIBLE, end.getVisibility());   // fewer than four digits: no way on
        end.performClick();
        // Pressing end with three digits puts the too-short message in the title instead of moving
        // on.
        assertEquals(setNumber.getString(R.string.password_too_short), text(setNumber, R.id.number_pwd_input_title));
        // Idling two seconds runs the delayed reset, after which the editor is empty again.
        ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
        assertEquals("", text(setNumber, R.id.number_pwd_editor));
        TestDevice.type(setNumber, "1234");
        // The first entry of 1234 moves on to the confirmation step.
        end.performClick();
        TestDevice.type(setNumber, "4321");                   // a different confirmation starts over
        end.performClick();
        assertEquals(setNumber.getString(R.string.pwd_not_match), text(setNumber, R.id.number_pwd_input_title));
        // Nothing is stored while the two entries disagree; an unset number password reads back as
        // the empty string.
        assertEquals("", PasswordStore.getNumberPassword(app));
        ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
        TestDevice.type(setNumber, "1234");
        end.performClick();
        TestDevice.type(setNumber, "1234");
        end.performClick();
        String stored = PasswordStore.getNumberPassword(app);
        // The stored value is not the plain digits, but it decrypts to them with PATTERN_LOCK_KEY.
        assertFalse(stored.contains("1234"));
        assertEquals("1234", PrefsCrypto.decrypt(PasswordStore.PATTERN_LOCK_KEY, stored));
        next = started(setNumber, SetSecurityQuestionActivity.class);

        SetSecurityQuestionActivity question = Robolectric.buildActivity(SetSecurityQuestionActivity.class, next).setup().get();
        EditText q = question.findViewById(R.id.security_question_editor);
        EditText a = question.findViewById(R.id.security_answer_editor);
        q.setText("First pet?");
        question.findViewById(R.id.end_button).performClick(); // answer missing: shakes and stays
        // The shake shows up as an animation set on the empty answer field.
        assertNotNull(a.getAnimation());
        assertNull(shadowOf(question).getNextStartedActivity());
        assertFalse(question.isFinishing());
        a.setText("Rex");
        question.findViewById(R.id.end_button).performClick();
        // Both the answer and the question are stored encrypted, and each decrypts to exactly what
        // was typed.
        assertEquals("Rex", PrefsCrypto.decrypt(PasswordStore.PATTERN_LOCK_KEY, PasswordStore.getSecurityAnswer(app)));
        assertEquals("First pet?", PrefsCrypto.decrypt(PasswordStore.PATTERN_LOCK_KEY, PasswordStore.getSecurityQuestion(app)));
        next = started(question, SetPatternLockActivity.class);

        SetPatternLockActivity skip = Robolectric.buildActivity(SetPatternLockActivity.class, next).setup().get();
        skip.findViewById(R.id.start_button).performClick();  // skip ends the setup without a pattern
        // The pattern stays the empty string, which is how "no pattern" is stored.
        started(skip, MainActivity.class);
        assertEquals("", PasswordStore.getPatternPassword(app));

        // The same intent builds a second pattern screen, so drawing can be tested from a fresh
        // start.
        SetPatternLockActivity pattern = Robolectric.buildActivity(SetPatternLockActivity.class, next).setup().get();
        PatternLockView grid = pattern.findViewById(R.id.pattern_lock_view);
        TestDevice.draw(grid, 0, 1, 2);                       // under four dots is not a pattern
        // The too-short message shows, and the end button stays hidden, so three dots cannot be
        // continued.
        assertEquals(pattern.getString(R.string.pattern_lock_password_too_short), text(pattern, R.id.lock_state_text));
        assertEquals(View.INVISIBLE, pattern.findViewById(R.id.end_button).getVisibility());
        // Dots 0, 1, 2 and 5 make four, enough for the end button to continue.
        TestDevice.draw(grid, 0, 1, 2, 5);
        pattern.findViewById(R.id.end_button).performClick(); // continue to the confirmation
        TestDevice.draw(grid, 0, 3, 6, 7);                    // a different pattern is refused
        assertEquals(pattern.getString(R.string.pattern_lock_try_confirm), text(pattern, R.id.lock_state_text));
        assertEquals(View.INVISIBLE, pattern.findViewById(R.id.end_button).getVisibility());
        // Idling one second runs the delayed reset of the grid before the matching try.
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        TestDevice.draw(grid, 0, 1, 2, 5);
        pattern.findViewById(R.id.end_button).performClick(); // confirm saves
        // The pattern is stored as its dot indices in drawing order, so 0, 1, 2, 5 becomes "0125",
        // encrypted.
        assertEquals("0125", PrefsCrypto.decrypt(PasswordStore.PATTERN_LOCK_KEY, PasswordStore.getPatternPassword(app)));
        started(pattern, MainActivity.class);
    }

    @Test
    public void loginByNumberAndByPattern() {
        storeSecrets("1234", "0125");
        hasBiometrics(false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        PasswordStore.setSecurityQuestion(app, "");           // a number without a question: set up again
        // openLockScreen checks the stored question before choosing a screen, so here it starts
        // number setup rather than login.
        main.openLockScreen();
        started(main, SetNumberPasswordActivity.class);
        // The question is stored again so the next openLockScreen goes to number login.
        storeSecrets("1234", "0125");
        main.openLockScreen();
        // openLockScreen starts the login from the application context, so the intent is taken
        // from app, not from main.
        NumberLoginActivity number = Robolectric.buildActivity(NumberLoginActivity.class,
                started(app, NumberLoginActivity.class)).setup().get();
        // With biometrics reported absent, the biometric button is gone.
        assertEquals(View.GONE, number.findViewById(R.id.bio_login).getVisibility());
        // All four wrong digits are typed and nothing starts; the clear button then empties the
        // editor.
        TestDevice.type(number, "1233");                      // wrong: nothing opens
        assertNull(shadowOf(number).getNextStartedActivity());
        number.findViewById(R.id.keypad_clear_button).performClick();
        assertEquals("", text(number, R.id.number_pwd_editor));
        // The fourth correct digit opens HiddenFilesActivity with no end press.
        TestDevice.type(number, "1234");
        Intent vault = started(number, HiddenFilesActivity.class);
        assertNotNull(Robolectric.buildActivity(HiddenFilesActivity.class, vault).setup().get());

        number = Robolectric.buildActivity(NumberLoginActivity.class).setup().get();
        // change_pattern_lock switches to pattern login and saves pattern as the default way in.
        number.findViewById(R.id.change_pattern_lock).performClick();
        started(number, PatternLoginActivity.class);
        assertTrue(PasswordStore.isDefaultPatternLogin(app));

        main.openLockScreen();                                // pattern is now the default
        PatternLoginActivity pattern = Robolectric.buildActivity(PatternLoginActivity.class,
                started(app, PatternLoginActivity.class)).setup().get();
        assertEquals(View.GONE, pattern.findViewById(R.id.bio_login).getVisibility());
        PatternLockView grid = pattern.findViewById(R.id.pattern_lock_view);
        // 0, 1, 2, 4 differs from the stored 0125, so the try-again message shows and nothing
        // starts; two seconds later the message returns to the usual prompt.
        TestDevice.draw(grid, 0, 1, 2, 4);
        assertEquals(pattern.getString(R.string.pattern_lock_try_confirm), text(pattern, R.id.state_text));
        assertNull(shadowOf(pattern).getNextStartedActivity());
        ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
        assertEquals(pattern.getString(R.string.change_patter_lock), text(pattern, R.id.state_text));
        // The stored pattern opens the vault as soon as it is drawn.
        TestDevice.draw(grid, 0, 1, 2, 5);
        started(pattern, HiddenFilesActivity.class);

        pattern = Robolectric.buildActivity(PatternLoginActivity.class).setup().get();
        // Switching back to the number screen clears the pattern default.
        pattern.findViewById(R.id.change_num_lock).performClick();
        started(pattern, NumberLoginActivity.class);
        assertFalse(PasswordStore.isDefaultPatternLogin(app));
    }

    @Test
    public void biometricLoginWhereTheDeviceHasIt() {
        storeSecrets("1234", "0125");
        // Biometrics are reported present, so the login screens offer them.
        hasBiometrics(true);
        NumberLoginActivity number = Robolectric.buildActivity(NumberLoginActivity.class).setup().get();
        // Idling lets the prompt that opens on its own appear before the button is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, number.findViewById(R.id.bio_login).getVisibility()); // the prompt opens by itself
        // A successful session opens the vault just as a correct password does.
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        shadowOf(Looper.getMainLooper()).idle();
        started(number, HiddenFilesActivity.class);

        // commit, unlike apply, writes the preference before returning, so the pattern screen
        // built next reads it as false.
        AppPreferences.getPreferences(app).edit().putBoolean("biometric_login", false).commit();
        PatternLoginActivity pattern = Robolectric.buildActivity(PatternLoginActivity.class).setup().get();
        View bio = pattern.findViewById(R.id.bio_login);
        assertEquals(View.VISIBLE, bio.getVisibility());   // switched off: the prompt waits for the button
        bio.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        shadowOf(Looper.getMainLooper()).idle();
        started(pattern, HiddenFilesActivity.class);
    }

    @Test
    public void forgottenPasswordByAnswer() {
        // Number only, no pattern; the hint is stored encrypted like the other secrets.
        storeSecrets("1234", "");
        PasswordStore.setSecurityQuestionHint(app, PrefsCrypto.encrypt(PasswordStore.PATTERN_LOCK_KEY, "a dog"));
        NumberLoginActivity number = Robolectric.buildActivity(NumberLoginActivity.class).setup().get();
        number.findViewById(R.id.forget_pwd).performClick();
        SecurityQuestionLoginActivity answer = Robolectric.buildActivity(SecurityQuestionLoginActivity.class,
                started(number, SecurityQuestionLoginActivity.class)).setup().get();
        assertEquals("First pet?", text(answer, R.id.security_question_title));
        // The hint is shown decrypted, inside the pwd_hint_fmt text.
        assertEquals(answer.getString(R.string.pwd_hint_fmt, "a dog"), text(answer, R.id.hint_text_view));
        EditText editor = answer.findViewById(R.id.security_answer_editor);
        // The answer check is case-sensitive: "rex" is refused because the stored answer is "Rex".
        editor.setText("rex");
        answer.findViewById(R.id.end_button).performClick();  // wrong answer shakes and stays
        assertNotNull(editor.getAnimation());
        assertNull(shadowOf(answer).getNextStartedActivity());
        editor.setText("Rex");
        answer.findViewById(R.id.end_button).performClick();

        SetNumberPasswordActivity setNumber = Robolectric.buildActivity(SetNumberPasswordActivity.class,
                started(answer, SetNumberPasswordActivity.class)).setup().get();
        // Typing 5678 twice enters it and then confirms it.
        for (int i = 0; i < 2; i++) {
            TestDevice.type(setNumber, "5678");
            setNumber.findViewById(R.id.end_button).performClick();
        }
        assertTrue(setNumber.isFinishing());                  // no second round of setup screens
        assertNull(shadowOf(setNumber).getNextStartedActivity());

        // The new number, 5678, then logs in through the usual lock screen.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.openLockScreen();
        number = Robolectric.buildActivity(NumberLoginActivity.class, started(app, NumberLoginActivity.class)).setup().get();
        TestDevice.type(number, "5678");
        started(number, HiddenFilesActivity.class);
    }

    private void storeSecrets(String number, String pattern) {
        // All secrets are stored encrypted except an empty pattern, which is stored as the empty
        // string meaning no pattern; pwdInStep false marks setup as finished.
        PasswordStore.setNumberPassword(app, PrefsCrypto.encrypt(PasswordStore.PATTERN_LOCK_KEY, number));
        PasswordStore.setSecurityQuestion(app, PrefsCrypto.encrypt(PasswordStore.PATTERN_LOCK_KEY, "First pet?"));
        PasswordStore.setSecurityAnswer(app, PrefsCrypto.encrypt(PasswordStore.PATTERN_LOCK_KEY, "Rex"));
        PasswordStore.setPatternPassword(app, pattern.isEmpty() ? "" : PrefsCrypto.encrypt(PasswordStore.PATTERN_LOCK_KEY, pattern));
        PasswordStore.setPwdInStep(app, false);
    }

    private void hasBiometrics(boolean present) {
        // Sets what the shadow BiometricManager reports from canAuthenticate, which decides
        // whether the login screens offer biometrics.
        ShadowBiometricManager bm = Shadow.extract(app.getSystemService(android.hardware.biometrics.BiometricManager.class));
        bm.setCanAuthenticate(present);
    }

    private static void clickTile(MainActivity main, String title) {
        RecyclerView tiles = main.findViewById(R.id.recyclerView);
        // Unlike clickLastTile in CalculatorTest, this measures with zero specs and clicks each
        // laid-out child whose label matches; if none matches, nothing is clicked and the later
        // call to started fails.
        tiles.measure(0, 0);
        tiles.layout(0, 0, 1080, 1920);
        for (int i = 0; i < tiles.getChildCount(); i++) {
            View tile = tiles.getChildAt(i);
            if (title.equals(((TextView) tile.findViewById(R.id.tv_main_button)).getText().toString()))
                tile.performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The next activity started from the given context (the activity, or the application). */
    private static Intent started(Context from, Class<?> cls) {
        // Taking the intent from the shadow's queue consumes it, so a second call for the same
        // start sees the next intent or null.
        Intent next = Shadow.<ShadowContextWrapper>extract(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from.getClass().getSimpleName(), next);
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return next;
    }
}
