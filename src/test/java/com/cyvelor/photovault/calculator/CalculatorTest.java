/*
 * Robolectric tests for the calculator disguise: the main screen's last tile switches which
 * launcher entry the package manager exposes, and the calculator screen works out typed sums and
 * opens the vault when the stored number password is followed by equals. setUp runs before each
 * test and clears the password store, sets up process lifecycle, adds storage and grants storage
 * permissions. clickLastTile lays the tile list out at a fixed size so the last adapter position
 * has a view holder. press maps key labels to button ids and reads back the result line. Secrets
 * are stored encrypted with PrefsCrypto and PasswordStore.PATTERN_LOCK_KEY, the form the app reads
 * them in.
 */
package com.cyvelor.photovault.calculator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.lifecycle.ProcessLifecycleOwnerInitializer;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.WhichButton;
import com.afollestad.materialdialogs.actions.DialogActionExtKt;
import com.cyvelor.photovault.AppPreferences;
import com.cyvelor.photovault.CalculatorLauncher;
import com.cyvelor.photovault.MainActivity;
import com.cyvelor.photovault.MainLauncher;
import com.cyvelor.photovault.R;
import com.cyvelor.photovault.TestDevice;
import com.cyvelor.photovault.lock.PasswordStore;
import com.cyvelor.photovault.lock.SetNumberPasswordActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import crypto.PrefsCrypto;

/** The calculator disguise: switching the launcher, and the calculator it opens. */
@RunWith(RobolectricTestRunner.class)
public class CalculatorTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        // Runs before the application is fetched so every test starts with no stored password; the
        // first branch of disguiseTileSwitchesTheLauncherBothWays depends on that.
        TestDevice.forgetPasswordStore();
        app = RuntimeEnvironment.getApplication();
        // Set up before any activity is built, so the ProcessLifecycleOwner initializer has
        // already run when they start.
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class);
        TestDevice.addStorage();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.MANAGE_EXTERNAL_STORAGE);
    }

    @Test
    public void disguiseTileSwitchesTheLauncherBothWays() {
        // Without a password the tile opens the password setup and leaves the launcher alone.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        clickLastTile(main, R.string.enable_calculator_disguise);
        assertEquals(SetNumberPasswordActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // isPwdInStep being true shows the tile has entered the password setup flow, and the null
        // dialog check shows no confirm dialog was opened.
        assertTrue(PasswordStore.isPwdInStep(app));
        assertNull(ShadowDialog.getLatestDialog());

        // With a number password and a question stored, the same tile now opens a confirm dialog
        // naming the calculator app before anything changes.
        setPassword("1234");
        clickLastTile(main, R.string.enable_calculator_disguise);
        MaterialDialog hint = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.app_name_calculator), ((TextView) hint.findViewById(R.id.app_name)).getText().toString());
        DialogActionExtKt.getActionButton(hint, WhichButton.POSITIVE).performClick();
        // Confirming turns the preference on and disables MainLauncher, leaving the
        // CalculatorLauncher alias, whose target activity is Calculator, as the one launcher
        // entry.
        assertTrue(AppPreferences.isCalculatorDisguiseEnabled(app));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, app.getPackageManager().getComponentEnabledSetting(new ComponentName(app, MainLauncher.class)));
        ResolveInfo launcher = onlyLauncher();
        assertEquals(CalculatorLauncher.class.getName(), launcher.activityInfo.name);
        assertEquals(Calculator.class.getName(), launcher.activityInfo.targetActivity);

        // A new MainActivity is built, and its last tile must now carry the disable title.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        clickLastTile(main, R.string.disable_calculator_disguise);
        hint = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.app_name_photo_vault), ((TextView) hint.findViewById(R.id.app_name)).getText().toString());
        DialogActionExtKt.getActionButton(hint, WhichButton.POSITIVE).performClick();
        assertFalse(AppPreferences.isCalculatorDisguiseEnabled(app));
        // Switching back disables CalculatorLauncher, and MainLauncher is again the only launcher
        // entry.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, app.getPackageManager().getComponentEnabledSetting(new ComponentName(app, CalculatorLauncher.class)));
        assertEquals(MainLauncher.class.getName(), onlyLauncher().activityInfo.name);
    }

    @Test
    public void hintDialogShowsUntilItsCheckboxIsCleared() {
        // Nothing turns the hint off before this build, so the calculator shows the hint dialog as
        // soon as it is set up.
        Calculator calc = Robolectric.buildActivity(Calculator.class).setup().get();
        MaterialDialog hint = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(hint.isShowing());
        // The message is pulled from show_cal_hint_content, with "=" and the vault app's name
        // filled in.
        assertEquals(calc.getString(R.string.show_cal_hint_content, "=", calc.getString(R.string.app_name_photo_vault)),
                ((TextView) hint.findViewById(R.id.csd_msg_title)).getText().toString());
        ((CheckBox) hint.findViewById(R.id.csd_dont_show_checkbox)).setChecked(false);
        // The checkbox was cleared just above; confirming with it cleared turns the show-hint
        // preference off.
        DialogActionExtKt.getActionButton(hint, WhichButton.POSITIVE).performClick();
        assertFalse(AppPreferences.isShowCalculatorHint(calc));

        // reset drops Robolectric's record of earlier dialogs, so the null check below sees only
        // what the second calculator opened.
        ShadowDialog.reset();
        Robolectric.buildActivity(Calculator.class).setup();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void computesWhatIsTyped() {
        // Turned off first so no hint dialog opens over the keypad.
        AppPreferences.setShowCalculatorHint(app, false);
        Calculator calc = Robolectric.buildActivity(Calculator.class).setup().get();
        // 2+3×4 gives 14, not 20, so × is applied before +; a whole result shows with no trailing
        // ".0".
        assertEquals("14", press(calc, "2+3×4="));
        // C clears the earlier result; 7-1.5÷2 is 7-0.75 = 6.25, the same precedence holding for ÷
        // over -.
        assertEquals("6.25", press(calc, "C7-1.5÷2="));
        assertEquals("1.2", press(calc, "C1..2="));      // a second dot in one number is ignored
        assertEquals("7", press(calc, "C8+-1="));        // a second operator replaces the first
        assertEquals("12", press(calc, "C123D="));        // D deletes the last key
        // Dividing by zero gets its own message; an operator with no right operand, as in 5+, gets
        // the general error.
        assertEquals(calc.getString(R.string.calculator_divide_by_zero), press(calc, "C5÷0="));
        assertEquals(calc.getString(R.string.calculator_error), press(calc, "C5+="));
        assertEquals("", press(calc, "C"));
        // No password is stored in this test, so none of these sequences starts an activity.
        assertNull(shadowOf(calc).getNextStartedActivity());
    }

    @Test
    public void numberPasswordAndEqualsOpensTheApp() {
        setPassword("1234");
        AppPreferences.setShowCalculatorHint(app, false);
        Calculator calc = Robolectric.buildActivity(Calculator.class).setup().get();
        // 1235 does not match the stored 1234, so it is shown as a plain number and nothing
        // starts.
        assertEquals("1235", press(calc, "1235="));
        assertNull(shadowOf(calc).getNextStartedActivity());
        // After C, 1234 then = matches the stored password: MainActivity starts and the calculator
        // finishes, so it is left off the back stack.
        press(calc, "C1234=");
        assertEquals(MainActivity.class.getName(), shadowOf(calc).getNextStartedActivity().getComponent().getClassName());
        assertTrue(calc.isFinishing());
    }

    private void setPassword(String number) {
        // A question is stored too, since the flow in LockFlowTest shows that a number with no
        // question sends the user back to setup.
        PasswordStore.setNumberPassword(app, PrefsCrypto.encrypt(PasswordStore.PATTERN_LOCK_KEY, number));
        PasswordStore.setSecurityQuestion(app, PrefsCrypto.encrypt(PasswordStore.PATTERN_LOCK_KEY, "q"));
    }

    /** What the home screen lists for the app. */
    private ResolveInfo onlyLauncher() {
        // Limited to this package so launcher entries of other apps never count.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(launch, 0);
        // Exactly one entry: if both launchers or neither were enabled, the test fails here.
        assertEquals(1, found.size());
        return found.get(0);
    }

    private static void clickLastTile(MainActivity main, int title) {
        RecyclerView tiles = main.findViewById(R.id.recyclerView);
        // The list is measured and laid out at a fixed 1080×1920 so a holder exists for the last
        // position; findViewHolderForAdapterPosition gives null for a position with no laid-out
        // holder.
        tiles.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        tiles.layout(0, 0, 1080, 1920);
        // Assumes the disguise tile is the adapter's last item; the title check below fails the
        // test if another tile is there.
        View tile = tiles.findViewHolderForAdapterPosition(tiles.getAdapter().getItemCount() - 1).itemView;
        assertEquals(main.getString(title), ((TextView) tile.findViewById(R.id.tv_main_button)).getText().toString());
        tile.performClick();
        // Idling the main looper runs whatever the click posted before the caller checks for a
        // started activity or a dialog.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Presses calculator keys by their labels (C clears, D deletes); returns the result line. */
    private static String press(Calculator calc, String keys) {
        for (char key : keys.toCharArray()) {
            // C, D and = map to fixed ids; any other char is matched against key text, so the ×, ÷
            // and - in the test strings must equal the key labels exactly.
            int id = key == 'C' ? R.id.calc_key_clear : key == 'D' ? R.id.calc_key_delete
                    : key == '=' ? R.id.calc_key_equals : findKey(calc, String.valueOf(key));
            calc.findViewById(id).performClick();
        }
        // Read once, after every key has been clicked in order.
        return ((TextView) calc.findViewById(R.id.result)).getText().toString();
    }

    private static int findKey(Calculator calc, String label) {
        // Searches only the digits, the dot and the four operators; a label on none of them fails
        // the test with an AssertionError rather than clicking nothing.
        for (int id : new int[]{R.id.calc_key_0, R.id.calc_key_1, R.id.calc_key_2, R.id.calc_key_3, R.id.calc_key_4,
                R.id.calc_key_5, R.id.calc_key_6, R.id.calc_key_7, R.id.calc_key_8, R.id.calc_key_9, R.id.calc_key_dot,
                R.id.calc_key_add, R.id.calc_key_subtract, R.id.calc_key_multiply, R.id.calc_key_divide})
            if (((TextView) calc.findViewById(id)).getText().toString().equals(label))
                return id;
        throw new AssertionError("no key " + label);
    }
}
