/*
 * Drives the settings screen the way a user would, starting from a main screen that already has a
 * number password, security question and pattern stored. Each test reaches the settings through
 * the toolbar icon of the main screen and then follows every screen a click starts by handing its
 * intent to next(), which builds that activity fully. The protection-mode test checks both the
 * label and the stored setting after confirm and after cancel. The pattern and password tests walk
 * the old-secret check, the new-secret entry and the confirmation, then decrypt what PasswordStore
 * saved.
 */
package com.cyvelor.photovault;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.ProcessLifecycleOwnerInitializer;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.WhichButton;
import com.afollestad.materialdialogs.actions.DialogActionExtKt;
import com.afollestad.materialdialogs.list.DialogListExtKt;
import com.cyvelor.photovault.lock.NumberLoginActivity;
import com.cyvelor.photovault.lock.PasswordStore;
import com.cyvelor.photovault.lock.SetNumberPasswordActivity;
import com.cyvelor.photovault.lock.SetPatternLockActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import crypto.PrefsCrypto;

/** Settings screen: protection mode, change pattern, change password. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * The settings activity reached in setUp; every test starts from it.
     */
    private SettingsActivity settings;

    @Before
    public void setUp() throws Exception {
        // Runs first because PasswordStore would otherwise keep the preferences of the previous
        // test's application.
        TestDevice.forgetPasswordStore();
        // The lifecycle-process provider is started before any activity, in the same order a
        // device uses.
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class);
        TestDevice.addStorage();
        // Both permissions are granted before MainActivity is built, because it is built right
        // after.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.MANAGE_EXTERNAL_STORAGE); // no all-files dialog over the main screen
        // The secrets as a finished first setup leaves them (still flagged "in setup").
        PasswordStore.setNumberPassword(RuntimeEnvironment.getApplication(), PrefsCrypto.encrypt(PasswordStore.PATTERN_LOCK_KEY, "1234"));
        // All three secrets are encrypted with the same PATTERN_LOCK_KEY, and the tests decrypt
        // them with it.
        PasswordStore.setSecurityQuestion(RuntimeEnvironment.getApplication(), PrefsCrypto.encrypt(PasswordStore.PATTERN_LOCK_KEY, "q"));
        // Stored pattern "0124" is cells 0,1,2,4, the drawing that changePattern later accepts as
        // the old pattern.
        PasswordStore.setPatternPassword(RuntimeEnvironment.getApplication(), PrefsCrypto.encrypt(PasswordStore.PATTERN_LOCK_KEY, "0124"));

        // The main screen's toolbar navigation icon opens the settings.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // clickNavigation() only clicks; the settings activity exists only once next() builds it
        // from the recorded intent.
        clickNavigation(main);
        settings = (SettingsActivity) next(main);
    }

    /**
     * Checks that the dialog changes the stored mode and its label only on the positive button.
     */
    @Test
    public void protectionModeDialogStoresTheChoiceCopyTaskReads() {
        TextView value = settings.findViewById(R.id.value_set_hiding_mode);
        // The label is the mode name followed by its speed hint in parentheses; a fresh setup
        // starts on hiding.
        String hiding = settings.getString(R.string.protection_by_hiding) + "(" + settings.getString(R.string.protection_by_hiding_fast) + ")";
        String encryption = settings.getString(R.string.protection_by_encryption) + "(" + settings.getString(R.string.protection_by_encryption_slow) + ")";
        assertEquals(hiding, value.getText().toString());

        // Row 1 of the two-row list is encryption and row 0 is hiding; picking a row alone stores
        // nothing.
        MaterialDialog dialog = chooseProtection(1);
        DialogActionExtKt.getActionButton(dialog, WhichButton.POSITIVE).performClick();
        // The positive button stores the choice and also refreshes the label at once, as the next
        // assertion shows.
        assertTrue(AppPreferences.isEncryptionEnabled(settings, "default"));
        assertEquals(encryption, value.getText().toString());

        // Cancel leaves the mode as it was.
        dialog = chooseProtection(0);
        // Row 0 was picked before the cancel, so this checks that a picked row is dropped and not
        // stored.
        DialogActionExtKt.getActionButton(dialog, WhichButton.NEGATIVE).performClick();
        assertTrue(AppPreferences.isEncryptionEnabled(settings, null));
        assertEquals(encryption, value.getText().toString());

        // The same pick confirmed this time switches both the setting and the label back to
        // hiding.
        DialogActionExtKt.getActionButton(chooseProtection(0), WhichButton.POSITIVE).performClick();
        assertFalse(AppPreferences.isEncryptionEnabled(settings, null));
        assertEquals(hiding, value.getText().toString());

        // The same helper that opened the screen from the main toolbar now acts as back on this
        // toolbar.
        clickNavigation(settings); // toolbar back closes the screen
        assertTrue(settings.isFinishing());
    }

    /**
     * The old pattern is checked first, or the stored number can be used instead, before a new
     * pattern is set.
     */
    @Test
    public void changePatternAsksTheOldPatternOrTheNumberFirst() {
        settings.findViewById(R.id.btn_set_lock_pattern).performClick();
        SetPatternLockActivity set = (SetPatternLockActivity) next(settings);
        TextView state = set.findViewById(R.id.lock_state_text);
        // The screen first asks for the saved pattern and not for a new one.
        assertEquals(set.getString(R.string.pattern_confirm_saved_pattern), state.getText().toString());
        // Cells 3,4,5,8 do not match the stored "0124", so the screen asks to try again.
        TestDevice.draw(set.findViewById(R.id.pattern_lock_view), 3, 4, 5, 8);
        assertEquals(set.getString(R.string.pattern_lock_try_confirm), state.getText().toString());
        // The matching pattern moves the screen on to drawing a new one.
        TestDevice.draw(set.findViewById(R.id.pattern_lock_view), 0, 1, 2, 4);
        assertEquals(set.getString(R.string.pattern_lock_draw_hint), state.getText().toString());
        // Leaves "3678" stored, but the second half of the test does not depend on it because it
        // goes through the number.
        drawTwiceAndSave(set, "3678");

        // The other way in: "input password to continue" asks the number, then a new pattern.
        settings.findViewById(R.id.btn_set_lock_pattern).performClick();
        // A new pattern screen, because the one before finished after saving.
        set = (SetPatternLockActivity) next(settings);
        // The end button here opens the number login instead of confirming a drawing.
        set.findViewById(R.id.end_button).performClick();
        // The number login is found through next(set), which also checks the application-level
        // record of started activities.
        NumberLoginActivity login = (NumberLoginActivity) next(set);
        // "1234" is the number stored in setUp; a correct number starts a new pattern screen.
        TestDevice.type(login, "1234");
        // That pattern screen is already past the old-pattern check, so it opens on the draw hint.
        set = (SetPatternLockActivity) next(login);
        assertEquals(set.getString(R.string.pattern_lock_draw_hint), ((TextView) set.findViewById(R.id.lock_state_text)).getText().toString());
        drawTwiceAndSave(set, "01258");
    }

    /**
     * The old number is required first; the new number is typed twice and stored encrypted.
     */
    @Test
    public void changePasswordAsksTheOldNumberThenStoresANewOne() {
        settings.findViewById(R.id.btn_set_password).performClick();
        NumberLoginActivity login = (NumberLoginActivity) next(settings);
        // The number login shows the title that asks for the old password.
        assertEquals(login.getString(R.string.number_enter_old_password),
                ((TextView) login.findViewById(R.id.number_pwd_input_title)).getText().toString());
        // "1235" does not match the stored "1234", so the login stays open.
        TestDevice.type(login, "1235");
        assertFalse(login.isFinishing());
        // Clears the wrong digits so the next four are entered on their own.
        login.findViewById(R.id.keypad_clear_button).performClick();
        TestDevice.type(login, "1234");
        // Only the correct number leads on to the screen for a new number.
        SetNumberPasswordActivity set = (SetNumberPasswordActivity) next(login);
        // Typing, end, then the same digits and end again: the second round confirms the first.
        TestDevice.type(set, "5678");
        set.findViewById(R.id.end_button).performClick();
        TestDevice.type(set, "5678");
        set.findViewById(R.id.end_button).performClick();
        // The new number is stored with the same key as in setUp, so decrypting it gives the plain
        // digits.
        assertEquals("5678", PrefsCrypto.decrypt(PasswordStore.PATTERN_LOCK_KEY, PasswordStore.getNumberPassword(set)));
        assertTrue(set.isFinishing());
        // A change ends here and does not start the steps that follow a first setup.
        assertEquals(null, shadowOf(set).getNextStartedActivity()); // no setup steps after a change
        // The new-number login flag is not set by a change.
        assertFalse(PasswordStore.isNewNumPwdLogin(set));
    }

    /**
     * Clicks every ImageButton among the toolbar's children; the navigation icon is one of them.
     */
    private static void clickNavigation(Activity activity) {
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++)
            if (toolbar.getChildAt(i) instanceof ImageButton)
                toolbar.getChildAt(i).performClick();
    }

    /**
     * Opens the mode dialog and clicks a row, leaving the caller to press a button. With a list
     * laid out at 800×800, for example, both rows get view holders, and
     * findViewHolderForAdapterPosition needs those to return an item.
     */
    private MaterialDialog chooseProtection(int row) {
        settings.findViewById(R.id.btn_set_hiding_mode).performClick();
        // ShadowDialog records dialogs as they are shown; this is the one the click just opened.
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        RecyclerView list = DialogListExtKt.getRecyclerView(dialog);
        list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 800, 800);
        // The list has exactly two modes, so row must be 0 or 1.
        assertEquals(2, list.getAdapter().getItemCount());
        list.findViewHolderForAdapterPosition(row).itemView.performClick();
        return dialog;
    }

    /**
     * Draws the pattern, confirms it by drawing it again, and checks that it was stored. A digit
     * string maps to cells one by one, e.g. "3678" gives {3, 6, 7, 8}.
     */
    private void drawTwiceAndSave(SetPatternLockActivity set, String pattern) {
        int[] cells = pattern.chars().map(c -> c - '0').toArray();
        TestDevice.draw(set.findViewById(R.id.pattern_lock_view), cells);
        set.findViewById(R.id.end_button).performClick();
        TestDevice.draw(set.findViewById(R.id.pattern_lock_view), cells);
        set.findViewById(R.id.end_button).performClick();
        // The stored pattern is encrypted with PATTERN_LOCK_KEY and decrypts back to the same
        // digit string.
        assertEquals(pattern, PrefsCrypto.decrypt(PasswordStore.PATTERN_LOCK_KEY, PasswordStore.getPatternPassword(set)));
        assertTrue(set.isFinishing());
    }

    /** The screen the given one started, created as the system would. */
    private static Activity next(Activity from) {
        // Runs posted work first, so a startActivity posted by a click has already been recorded.
        shadowOf(Looper.getMainLooper()).idle();
        // A start recorded on the activity itself is taken first.
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Starts made through the application context are recorded on the application, not on the
        // activity.
        if (intent == null)
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        try {
            // Builds the named class with the same intent and runs setup(), which brings the
            // activity through create, start and resume as the system would.
            return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        } catch (ClassNotFoundException e) {
            // A class named in an intent but not found fails the test and is not passed on as a
            // checked exception.
            throw new AssertionError(e);
        }
    }
}
