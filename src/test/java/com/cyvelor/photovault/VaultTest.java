/*
 * Exercises the vault screen, HiddenFilesActivity, on real files locked the same way the photos
 * screen locks them. lockPhotos() writes two solid-colour PNGs into DCIM/Camera, indexes them in a
 * test MediaStore provider and runs a CopyTask that moves them into the vault folder "Holiday",
 * encrypted or not. Each test then opens the vault, lays out its lists, clicks rows, menu items
 * and bottom buttons, and checks the results on disk, in the MediaStore and in LockedMediaDb.
 * Background work is waited for with waitFor(), which advances the main looper and also sleeps so
 * thread-pool tasks can finish.
 */
package com.cyvelor.photovault;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.WhichButton;
import com.afollestad.materialdialogs.actions.DialogActionExtKt;
import com.bumptech.glide.Glide;
import com.cyvelor.photovault.db.LockedMediaDb;
import com.cyvelor.photovault.openfile.AppDataParcelable;
import com.cyvelor.photovault.tasks.CopyTask;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import mediastore.MediaStoreProvider;

/** The vault screen after the login: browse, unlock, trash, recover, delete, back and menu. */
@RunWith(RobolectricTestRunner.class)
public class VaultTest {
    /**
     * Capture time in milliseconds given to every indexed photo; the locked record stores added
     * and modified times in seconds.
     */
    private static final long TAKEN = 1_600_000_000_000L;
    private Application app;
    private File root;
    /**
     * Kept so tests can drive the vault's lifecycle: pause and resume, or destroy and reopen.
     */
    private ActivityController<HiddenFilesActivity> controller;
    private HiddenFilesActivity vault;
    /**
     * The PNG bytes as written, kept to compare against the temp copy and against exported files.
     */
    private byte[] beachBytes, seaBytes;

    /**
     * Each test starts on fresh storage, with the MediaStore provider registered under the "media"
     * authority and storage permissions granted.
     */
    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        root = TestDevice.addStorage();
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // LockedMediaDb is released before and after every test, so no test starts on an instance
        // left by an earlier one.
        LockedMediaDb.release();
    }

    @After
    public void tearDown() {
        // Clears Glide's global state, which would otherwise carry into the next test.
        Glide.tearDown();
        LockedMediaDb.release();
    }

    @Test
    public void browseListsFoldersShowsFilesThumbnailsOpensAndPreviews() throws Exception {
        // Beach is locked as a plain file, sea encrypted.
        lockPhotos(false, true);
        openVault();
        // The trash can always comes first in the folder list, ahead of "Holiday".
        assertEquals(Arrays.asList(app.getString(R.string.folder_trash_can), "Holiday"), TestDevice.texts(list(), R.id.album_title));

        // Child 1 is "Holiday"; opening it replaces the folders with its two files.
        list().getChildAt(1).performClick();
        assertEquals(2, list().getChildCount());
        // Only the encrypted file shows the encrypted marker.
        assertEquals(View.INVISIBLE, row("beach").findViewById(R.id.encrypted_title).getVisibility());
        assertEquals(View.VISIBLE, row("sea").findViewById(R.id.encrypted_title).getVisibility());
        // Thumbnails: the plain file decodes directly, the encrypted one through the Glide module's
        // loader, which leaves a decrypted copy in the temp folder until storage is ready again.
        waitFor(() -> thumb(row("beach"), Color.RED) && thumb(row("sea"), Color.BLUE));
        // Only the encrypted thumbnail leaves a temp copy, and it holds the plain PNG bytes.
        File[] temp = AppPreferences.getEncryptedCacheDir(app).listFiles();
        assertEquals(1, temp.length);
        assertArrayEquals(seaBytes, Files.readAllBytes(temp[0].toPath()));
        // A pause and resume empties the decrypted-copy folder.
        controller.pause().resume();
        assertEquals(0, AppPreferences.getEncryptedCacheDir(app).listFiles().length);

        // A plain file opens in a viewer through the FileProvider; an encrypted one does not open.
        ComponentName viewer = new ComponentName("com.example.viewer", "com.example.viewer.View");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(viewer);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("image/*");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(viewer, filter);
        // The encrypted file opens no chooser at all.
        row("sea").performClick();
        idle();
        assertNull(vault.getSupportFragmentManager().findFragmentByTag("OpenFileDialogFragment"));
        row("beach").performClick();
        idle();
        Fragment chooser = vault.getSupportFragmentManager().findFragmentByTag("OpenFileDialogFragment");
        // The chooser fragment receives its list of apps under "key_apps".
        ArrayList<AppDataParcelable> apps = chooser.requireArguments().getParcelableArrayList("key_apps");
        // The file is offered through a content URI whose authority is the app's package name,
        // with its MIME type.
        assertEquals(app.getPackageName(), apps.get(0).openFileParcelable.getUri().getAuthority());
        assertEquals("image/png", apps.get(0).openFileParcelable.getMimeType());

        // Long-press selects, a tap while selecting opens the preview overlay.
        row("beach").performLongClick();
        row("sea").performClick();
        idle();
        ViewGroup overlay = vault.findViewById(R.id.overlay_container);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        assertEquals(1, overlay.getChildCount());
    }

    /**
     * Unlocking both files puts their original bytes back in DCIM/Camera, removes the emptied
     * folder and removes their records.
     */
    @Test
    public void unlockReturnsFilesToSharedStorage() throws Exception {
        lockPhotos(false, true);
        File[] locked = vaultFolder("Holiday").listFiles();
        assertEquals(2, locked.length);
        // The record the unlock reads keeps the original's dates.
        LockedMediaDb.LockedMedia media = LockedMediaDb.getInstance(app).toMedia(locked[0].getAbsolutePath(), true);
        assertEquals(TAKEN, media.getDateTaken());
        // Added and modified are in seconds: 1_600_000_000_000 ms gives 1_600_000_000.
        assertEquals(TAKEN / 1000, media.getDateAdded());
        assertEquals(TAKEN / 1000, media.getDateModified());

        openVault();
        list().getChildAt(1).performClick();
        row("beach").performLongClick();
        // The long press selected beach; ticking sea's checkbox selects both.
        row("sea").findViewById(R.id.img_checkbox).performClick();
        clickButton(R.string.main_button_unlock);
        // When the last file leaves, the vault goes back to a list holding only the trash can.
        waitFor(() -> list().getChildCount() == 1);

        assertEquals(Arrays.asList(app.getString(R.string.folder_trash_can)), TestDevice.texts(list(), R.id.album_title));
        assertFalse(vaultFolder("Holiday").exists());
        assertNoRecords();
        assertArrayEquals(beachBytes, Files.readAllBytes(shared("beach.png").toPath()));
        assertArrayEquals(seaBytes, Files.readAllBytes(shared("sea.png").toPath()));
    }

    /**
     * Both files are encrypted here. Moving them to trash asks nothing, while deleting from the
     * trash asks for confirmation.
     */
    @Test
    public void trashMovesThenRecoversAndDeletesAfterConfirmation() throws Exception {
        lockPhotos(true, true);
        openVault();
        list().getChildAt(1).performClick();
        row("beach").performLongClick();
        row("sea").findViewById(R.id.img_checkbox).performClick();
        // Clears the dialog record so the next check sees only dialogs opened by this delete.
        ShadowDialog.reset();
        clickButton(R.string.main_button_delete);
        // No MaterialDialog appears: the move to trash happens without a question.
        assertFalse(ShadowDialog.getLatestDialog() instanceof MaterialDialog);
        waitFor(() -> list().getChildCount() == 1);
        // The trash can folder on disk now holds both locked files.
        assertEquals(2, vaultFolder("trash82LSAFYD").listFiles().length);

        // Back in the vault later, inside the trash: recover exports the file like unlock.
        controller.pause().stop().destroy();
        openVault();
        // The trash can is child 0 of the folder list.
        list().getChildAt(0).performClick();
        assertEquals(2, list().getChildCount());
        row("beach").performLongClick();
        clickButton(R.string.main_button_recover);
        // Recovery takes one file out of the trash folder and exports it the same way unlock does.
        waitFor(() -> vaultFolder("trash82LSAFYD").listFiles().length == 1);
        assertArrayEquals(beachBytes, Files.readAllBytes(shared("beach.png").toPath()));

        // Delete asks first and then removes the file and its record for good.
        waitFor(() -> list().getChildCount() == 1 && row("sea") != null);
        row("sea").findViewById(R.id.img_checkbox).performClick();
        clickButton(R.string.main_button_delete);
        MaterialDialog confirm = (MaterialDialog) ShadowDialog.getLatestDialog();
        // While the confirmation is open, nothing has been deleted yet.
        assertTrue(vaultFolder("trash82LSAFYD").exists());
        DialogActionExtKt.getActionButton(confirm, WhichButton.POSITIVE).performClick();
        // The trash folder itself disappears once its last file is deleted.
        waitFor(() -> !vaultFolder("trash82LSAFYD").exists());
        assertNoRecords();
        // A permanent delete exports nothing to shared storage.
        assertNull(shared("sea.png"));
    }

    /**
     * Back steps out of one level at a time: preview, then selection, then the open folder, then
     * the screen. The overflow menu also enters selection and selects or clears all.
     */
    @Test
    public void backClosesPreviewThenSelectionThenFolderThenScreenAndMenuSelects() throws Exception {
        lockPhotos(false, false);
        openVault();
        list().getChildAt(1).performClick();
        assertTrue(menuVisible(R.id.menu_multi_selection));

        // Entering selection from the menu shows select-all and exit, but no bottom buttons until
        // something is selected.
        menu(R.id.menu_multi_selection);
        assertTrue(menuVisible(R.id.menu_select_all) && menuVisible(R.id.menu_exit_multi_selection));
        assertFalse(vault.bottomButtonsShown);
        menu(R.id.menu_select_all);
        assertTrue(vault.bottomButtonsShown);
        // With all selected, the bottom bar shows send, unlock and delete in that order.
        assertEquals(Arrays.asList(app.getString(R.string.main_button_send), app.getString(R.string.main_button_unlock),
                app.getString(R.string.main_button_delete)), TestDevice.texts(laidOut(vault.findViewById(R.id.bottom_buttons_list)), R.id.gallery_button_title));
        // Select-all hides itself once everything is selected, and unselect-all clears the
        // selection and the buttons.
        assertFalse(menuVisible(R.id.menu_select_all));
        menu(R.id.menu_unselect_all);
        assertFalse(vault.bottomButtonsShown);

        row("beach").findViewById(R.id.img_checkbox).performClick();
        // In selection mode a tap opens the preview instead of toggling the row.
        row("beach").performClick();
        idle();
        assertEquals(1, ((ViewGroup) vault.findViewById(R.id.overlay_container)).getChildCount());
        back();
        assertEquals(0, ((ViewGroup) vault.findViewById(R.id.overlay_container)).getChildCount());
        // Opened again while the last preview is still closing, the preview stays open.
        View beach = row("beach");
        beach.performClick();
        idle();
        // Back is sent without idling, so the preview is still closing when the cell is tapped
        // again.
        vault.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        beach.performClick();
        // 400 ms is long enough for the delayed close to run, yet the reopened preview stays.
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
        assertEquals(1, ((ViewGroup) vault.findViewById(R.id.overlay_container)).getChildCount());
        back();
        assertEquals(0, ((ViewGroup) vault.findViewById(R.id.overlay_container)).getChildCount());
        // Closing the preview leaves selection mode and its checkboxes in place.
        assertEquals(View.VISIBLE, row("beach").findViewById(R.id.img_checkbox).getVisibility());
        back();
        // The second back leaves selection mode; the folder with its two files stays open.
        assertEquals(View.INVISIBLE, row("beach").findViewById(R.id.img_checkbox).getVisibility());
        assertEquals(2, list().getChildCount());
        back();
        // The third back returns to the folder list without finishing the screen; only the fourth
        // closes it.
        assertEquals(Arrays.asList(app.getString(R.string.folder_trash_can), "Holiday"), TestDevice.texts(list(), R.id.album_title));
        assertFalse(vault.isFinishing());
        back();
        assertTrue(vault.isFinishing());
    }

    /** Two photos in DCIM/Camera, locked into the vault folder "Holiday" with or without encryption. */
    private void lockPhotos(boolean encryptBeach, boolean encryptSea) throws Exception {
        beachBytes = lock(encryptBeach, "beach.png", Color.RED);
        seaBytes = lock(encryptSea, "sea.png", Color.BLUE);
    }

    /** Writes and indexes a photo and locks it as the photos screen does: a CopyTask over its MediaStore id. */
    private byte[] lock(boolean encrypt, String name, int color) throws Exception {
        File file = new File(root, "DCIM/Camera/" + name);
        file.getParentFile().mkdirs();
        // An 8×8 bitmap filled with one colour, so thumb() can check a single pixel.
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        byte[] bytes = Files.readAllBytes(file.toPath());
        // Set right before the copy so this file alone is locked with the chosen mode.
        AppPreferences.setEncryptionEnabled(app, encrypt);
        // Indexes the file and keeps only its numeric id, which is the form the task receives.
        List<String> ids = Arrays.asList(Long.toString(ContentUris.parseId(MediaStoreProvider.index(app, file, "image/png", TAKEN))));
        // A one-element array, because the listener can set an element but cannot reassign a
        // local.
        boolean[] done = {false};
        new CopyTask(new CopyTask.CopyTaskListener() {
            // Any skipped file or security error fails the test instead of being ignored.
            public void onFileSkipped(String name) { throw new AssertionError("skipped " + name); }
            public void onProgress(int progress, String name) { }
            public void onFinished(boolean hasError) { done[0] = true; }
            public void onError(SecurityException exp) { throw exp; }
            public Context getContext() { return app; }
        }, "Holiday", true, StorageUtils.getStoragePaths(app)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, ids);
        waitFor(() -> done[0]);
        return bytes;
    }

    /** Starts the vault as the login screens do and waits for its folder list. */
    private void openVault() throws InterruptedException {
        // Opens the vault with a plain intent and no extras.
        controller = Robolectric.buildActivity(HiddenFilesActivity.class, new Intent(app, HiddenFilesActivity.class)).setup();
        vault = controller.get();
        // The folder list fills in asynchronously, so the helper waits for its first row.
        waitFor(() -> list().getChildCount() > 0);
    }

    private File vaultFolder(String name) {
        // Builds the path under the vault root that AppPreferences derives from the storage root.
        return new File(AppPreferences.getHiddenFolderPath(root.getAbsolutePath()), name);
    }

    /** The file of the shared-storage row with that name in the originals' folder, or null. */
    private File shared(String name) {
        // Looks up the MediaStore row by display name and DCIM/Camera/ as the relative path.
        try (Cursor c = app.getContentResolver().query(MediaStore.Files.getContentUri("external"),
                new String[] {MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.IS_PENDING},
                MediaStore.MediaColumns.DISPLAY_NAME + "=? AND " + MediaStore.MediaColumns.RELATIVE_PATH + "=?",
                new String[] {name, "DCIM/Camera/"}, null)) {
            if (!c.moveToFirst())
                return null;
            // A row still marked pending fails the test; an exported file must be complete.
            assertEquals(0, c.getInt(1));
            return new File(c.getString(0));
        }
    }

    private void assertNoRecords() {
        // Null arguments select every row, so any leftover record fails the test.
        try (Cursor c = LockedMediaDb.getInstance(app).queryRows(null, null, null, null)) {
            assertEquals(0, c.getCount());
        }
    }

    private RecyclerView list() {
        // The vault shows both folders and files in the list with id audio_list.
        return laidOut(vault.findViewById(R.id.audio_list));
    }

    private RecyclerView laidOut(RecyclerView rv) {
        // Idles first so pending adapter changes are in place before layout creates the rows.
        idle();
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        return rv;
    }

    /** The file cell with that title in the opened folder, or null. */
    private View row(String title) {
        // Only rows laid out on the 1080×1920 screen are searched.
        RecyclerView rv = list();
        for (int i = 0; i < rv.getChildCount(); i++)
            if (title.equals(((TextView) rv.getChildAt(i).findViewById(R.id.tv_title)).getText().toString()))
                return rv.getChildAt(i);
        return null;
    }

    /** Whether the cell shows the file's own picture (solid in that colour), not the type placeholder. */
    private static boolean thumb(View row, int color) {
        // The top-left pixel must equal the colour; a placeholder drawable is not a BitmapDrawable
        // and does not match.
        return ((ImageView) row.findViewById(R.id.img_child_item)).getDrawable() instanceof BitmapDrawable d
                && d.getBitmap().getPixel(0, 0) == color;
    }

    private void clickButton(int titleId) {
        RecyclerView bar = laidOut(vault.findViewById(R.id.bottom_buttons_list));
        // Takes the last button with that title, found by its position in the laid-out bar.
        int i = TestDevice.texts(bar, R.id.gallery_button_title).lastIndexOf(app.getString(titleId));
        bar.getChildAt(i).performClick();
        idle();
    }

    private void menu(int id) {
        // Clicks the item through the shadow, without opening the overflow menu.
        shadowOf(vault).clickMenuItem(id);
        idle();
    }

    private boolean menuVisible(int id) {
        // Rebuilds the menu so item visibility matches the screen's current state.
        vault.invalidateOptionsMenu();
        idle();
        return ((Toolbar) vault.findViewById(R.id.toolbar)).getMenu().findItem(id).isVisible();
    }

    private void back() {
        // Sends only the key-down. The 400 ms idle then runs work the back handling posts with a
        // delay.
        vault.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Tries up to 200 rounds, about 10 s in all. Each round advances the main looper 50 ms and
     * sleeps 50 ms for background threads; if the condition is still false at the end, the final
     * assertion fails.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }
}
