/*
 * Robolectric tests of MainActivity: the tiles and the storage permissions they need, the rate
 * row, the exit dialog, the drawer items and the language switch. setUp clears the password store
 * and adds storage. start() builds the activity and lays out the tile list at a fixed size, so
 * tile() can find tiles among its attached children. click() taps a tile and returns whatever
 * intent was started, from the activity or from the application.
 */
package com.cyvelor.photovault;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.WhichButton;
import com.afollestad.materialdialogs.actions.DialogActionExtKt;
import com.cyvelor.common.LanguageActivity;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private Application app;

    @Before
    public void setUp() throws ReflectiveOperationException {
        // With the password store cleared, no password exists, so the vault tile starts password
        // setup.
        TestDevice.forgetPasswordStore();
        app = RuntimeEnvironment.getApplication();
        TestDevice.addStorage();
    }

    private MainActivity start() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView tiles = main.findViewById(R.id.recyclerView);
        // Measuring with a zero spec (unspecified) and laying out at 1080x1920 attaches the tile
        // views. Without this the RecyclerView has no children to search.
        tiles.measure(0, 0);
        tiles.layout(0, 0, 1080, 1920);
        return main;
    }

    private View tile(MainActivity main, int title) {
        RecyclerView tiles = main.findViewById(R.id.recyclerView);
        for (int i = 0; i < tiles.getChildCount(); i++) {
            TextView text = tiles.getChildAt(i).findViewById(R.id.tv_main_button);
            if (text != null && text.getText().toString().equals(main.getString(title)))
                return tiles.getChildAt(i);
        }
        throw new AssertionError("no tile " + main.getString(title));
    }

    private Intent click(MainActivity main, int title) {
        tile(main, title).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(main).getNextStartedActivity();
        // Some actions start through the application context rather than the activity, for example
        // rateApp, so both are checked.
        return started != null ? started : shadowOf(app).getNextStartedActivity();
    }

    private void allFilesAccess(int mode) {
        // Sets the MANAGE_EXTERNAL_STORAGE app op for this app's uid. MODE_ERRORED denies
        // all-files access and MODE_ALLOWED grants it.
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                app.getApplicationInfo().uid, app.getPackageName(), mode);
    }

    private static void press(Dialog dialog, WhichButton which) {
        DialogActionExtKt.getActionButton((MaterialDialog) dialog, which).performClick();
        // Runs the callbacks the button posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void tilesOpenTheirScreensOnceStorageAccessIsGiven() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // Reading is allowed but all-files access is not, so the tiles stop at the settings
        // dialog.
        allFilesAccess(AppOpsManager.MODE_ERRORED);
        MainActivity main = start();
        // Without all-files access a tile shows the settings dialog and opens nothing.
        ShadowDialog.reset();
        // Null because no activity was started.
        assertNull(click(main, R.string.choose_photos_to_hide));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        allFilesAccess(AppOpsManager.MODE_ALLOWED);
        Intent photos = click(main, R.string.choose_photos_to_hide);
        assertEquals(VideoImageActivity.class.getName(), photos.getComponent().getClassName());
        // The filter extra decides whether the media screen shows images or videos.
        assertEquals("ONLY_IMAGES", photos.getStringExtra("key_fragment_filter"));
        assertEquals("ONLY_VIDEOS", click(main, R.string.choose_videos_to_hide).getStringExtra("key_fragment_filter"));
        assertEquals(SelectAudioActivity.class.getName(), click(main, R.string.choose_audios).getComponent().getClassName());
        assertEquals(SelectFileActivity.class.getName(), click(main, R.string.choose_files).getComponent().getClassName());
        // No password yet: the vault tile starts the password setup.
        assertEquals(com.cyvelor.photovault.lock.SetNumberPasswordActivity.class.getName(),
                click(main, R.string.hidden_files).getComponent().getClassName());
    }

    @Test
    public void aTileAsksForStoragePermissionThenOpens() {
        shadowOf(app).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        MainActivity main = start();
        // Without the read permission, the tile launches the permission request of the
        // activity-result contract instead of the screen.
        Intent request = click(main, R.string.choose_audios);
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", request.getAction());
        // Granted by the user: the screen opens.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // Feeds back a result granting the permission, shaped as the RequestMultiplePermissions
        // contract reads it.
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra(ActivityResultContracts.RequestMultiplePermissions.EXTRA_PERMISSIONS,
                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE})
                .putExtra(ActivityResultContracts.RequestMultiplePermissions.EXTRA_PERMISSION_GRANT_RESULTS,
                        new int[]{PackageManager.PERMISSION_GRANTED}));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(SelectAudioActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void rateRowShowsAtTheFifthEntryAndItsButtonsAct() {
        // A count of 5 with the prompt on makes the rate row the first child of the tile list.
        AppPreferences.setEnterMainCount(app, 5);
        AppPreferences.setPromptReview(app, true);
        MainActivity main = start();
        // The rate row's entry collapses the app bar over the tiles.
        AppBarLayout bar = main.findViewById(R.id.appbar_layout);
        // A top equal to minus the total scroll range means the bar is fully collapsed.
        assertEquals(-bar.getTotalScrollRange(), bar.getTop());
        RecyclerView tiles = main.findViewById(R.id.recyclerView);
        tiles.getChildAt(0).findViewById(R.id.tv_maybe_later).performClick();
        // "Maybe later" raises the count from 5 to 6 and drops the row.
        assertEquals(6, AppPreferences.getEnterMainCount(app));
        assertFalse(main.menuAdapter.hasRateItem());

        // 15 also shows the row; "no thanks" then turns the prompt off for good.
        AppPreferences.setEnterMainCount(app, 15);
        main = start();
        ((RecyclerView) main.findViewById(R.id.recyclerView)).getChildAt(0).findViewById(R.id.tv_no_thanks).performClick();
        assertFalse(AppPreferences.isPromptReview(app));
        assertFalse(main.menuAdapter.hasRateItem());

        AppPreferences.setPromptReview(app, true);
        main = start();
        ((RecyclerView) main.findViewById(R.id.recyclerView)).getChildAt(0).findViewById(R.id.tv_action).performClick();
        // The store is opened through the application context, so the intent is read from the
        // application.
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // Holds for both the store-scheme URI and the web page, which both end in the package
        // name.
        assertTrue(store.getDataString().endsWith(app.getPackageName()));
        assertFalse(AppPreferences.isPromptReview(app));

        // Other counts show no rate row and count the entry.
        assertFalse(start().menuAdapter.hasRateItem());
        // The count stayed 15 through the two entries that showed the row. This entry, with the
        // prompt off, shows no row and raises the count to 16.
        assertEquals(16, AppPreferences.getEnterMainCount(app));
    }

    @Test
    public void backAsksBeforeLeaving() {
        // A non-zero login time, so the reset to 0 on exit can be seen.
        AppPreferences.setLastLoginTime(app, 1234L);
        MainActivity main = start();
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Dialog exit = ShadowDialog.getLatestDialog();
        // The negative button keeps the activity open.
        press(exit, WhichButton.NEGATIVE);
        assertFalse(main.isFinishing());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        press(ShadowDialog.getLatestDialog(), WhichButton.POSITIVE);
        assertTrue(main.isFinishing());
        // Leaving through the positive button also clears the saved login time to 0.
        assertEquals(0L, AppPreferences.getPreferences(app).getLong("last_login_time", -1));
    }

    /** Swipes the drawer in from the start edge and taps the item in the NavigationView's menu. */
    private static void choose(MainActivity main, int item) {
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        long t = SystemClock.uptimeMillis();
        int y = drawer.getHeight() / 2;
        // The down at x=1 is on the start edge, so the drawer's edge drag catches it. Twelve moves
        // of 20 px follow, then the up at x=240.
        drawer.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, y, 0));
        for (int x = 20; x <= 240; x += 20)
            drawer.dispatchTouchEvent(MotionEvent.obtain(t, t + x / 4, MotionEvent.ACTION_MOVE, x, y, 0));
        drawer.dispatchTouchEvent(MotionEvent.obtain(t, t + 70, MotionEvent.ACTION_UP, 240, y, 0));
        // The drawer settles on its frames, which draw (computeScroll) on a device.
        for (int frame = 0; frame < 20; frame++) {
            // Twenty 50 ms steps advance the clock one second. computeScroll then moves the drawer
            // along its settle animation.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            drawer.computeScroll();
        }
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        NavigationView nav = main.findViewById(R.id.nav_view);
        // Runs the item's action as a tap on it would, through the NavigationView's listener.
        assertTrue(nav.getMenu().performIdentifierAction(item, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void drawerItemsShareMailInformAndOpenThePolicy() {
        MainActivity main = start();
        choose(main, R.id.nav_menu_share);
        Intent share = shadowOf(main).getNextStartedActivity();
        // Share goes through a chooser wrapping ACTION_SEND.
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        assertEquals(Intent.ACTION_SEND, share.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getAction());

        choose(main, R.id.nav_menu_feedback);
        Intent mail = shadowOf(main).getNextStartedActivity();
        // Feedback opens a mailto intent to the app's feedback address.
        assertEquals("mailto:feedback@developer.example", mail.getDataString());

        choose(main, R.id.nav_menu_about);
        String about = shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        // The about message starts with the version line, then the developer line.
        assertTrue(about, about.startsWith("Version 1.0\nExample Developer"));

        choose(main, R.id.nav_menu_privacy_policy);
        // Only the start of the policy page is checked, so the rest of the link may vary.
        assertTrue(shadowOf(main).getNextStartedActivity().getDataString().startsWith("https://privacy-policy.example/"));
    }

    /** Chooses the language at that row of the drawer's language dialog, and opens the main screen again. */
    private MainActivity switchLanguage(MainActivity main, int row) {
        choose(main, R.id.nav_menu_change_language);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        RecyclerView list = com.afollestad.materialdialogs.list.DialogListExtKt.getRecyclerView(dialog);
        // Lays out the dialog's list so view holders exist for findViewHolderForAdapterPosition.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        // The system's default, then only the languages the app has strings for.
        assertEquals(3, list.getAdapter().getItemCount());
        list.findViewHolderForAdapterPosition(row).itemView.performClick();
        press(dialog, WhichButton.POSITIVE);
        // A fresh activity is started, since the chosen locale shows on the next screen.
        return start();
    }

    @Test
    public void chosenLanguageAppliesToTheScreens() {
        MainActivity german = switchLanguage(start(), 2); // Deutsch
        // The stored language is the code "de".
        assertEquals("de", LanguageActivity.getLanguage(app));
        assertEquals("Fotos", german.getString(R.string.choose_photos_to_hide));
        // tile() matches tiles by the localized title, so finding it shows the tiles use the new
        // language.
        tile(german, R.string.choose_photos_to_hide);

        MainActivity english = switchLanguage(german, 1); // English
        assertEquals("en", LanguageActivity.getLanguage(app));
        assertEquals("Photos", english.getString(R.string.choose_photos_to_hide));
        tile(english, R.string.choose_photos_to_hide);
    }
}
