/*
 * Drives the photo and video screens under Robolectric against a media provider seeded with three
 * PNG photos over two days and one video, and checks day grouping, selection, the bottom bar, the
 * preview, locking into vault folders, sharing, open-with and wallpaper. setUp resets process-wide
 * state, the snackbar manager and the vault database, before it installs storage, the provider and
 * the four files, so every test starts from the same rows. Each test opens a screen with open(),
 * waits with waitForList until the list holds the expected number of rows, and acts through
 * helpers that click, then run the main looper and lay out the window so that view holders exist.
 * The lock flow runs in a fixed order: folderChoice, then ok or nameFolder, then finishCopy.
 */
package com.cyvelor.photovault;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.lifecycle.ProcessLifecycleOwnerInitializer;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.WhichButton;
import com.afollestad.materialdialogs.actions.DialogActionExtKt;
import com.afollestad.materialdialogs.list.DialogListExtKt;
import com.cyvelor.photovault.db.LockedMediaDb;
import com.smarteist.autoimageslider.SliderView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.FormatStyle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import mediastore.MediaStoreProvider;

/** The photos and videos tiles: browse the device's media, lock it into the vault, share, open, wallpaper. */
@RunWith(RobolectricTestRunner.class)
public class PhotoVideoTest {
    // A 1x1 PNG, so that a decoder gets a real image.
    private static final byte[] PNG = Base64.decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg==", 0);
    private Application app;
    private File root;
    /**
     * Media ids the provider returns for the three photos; the screens report selected items as
     * these ids in decimal strings, so the assertions compare against String.valueOf of them.
     */
    private long beachId, dogId, sunsetId;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Material keeps the snackbar on screen in a static manager whose timeout an earlier
        // test's looper reset dropped: without a new manager no message would show.
        java.lang.reflect.Field snackbars = Class.forName("com.google.android.material.snackbar.SnackbarManager")
                .getDeclaredField("snackbarManager");
        snackbars.setAccessible(true);
        snackbars.set(null, null);
        // Released before use so that the next getInstance binds to this test's application rather
        // than to one from an earlier test.
        LockedMediaDb.release();
        // Starts the androidx process lifecycle before any activity is built.
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class);
        // Storage has to exist first, because put writes every file under root.
        root = TestDevice.addStorage();
        // Registered under the "media" authority, the one MediaStore URIs use, so the app's media
        // queries reach this provider.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Beach (day 2, hour 10) and dog (day 2, hour 11) share the newer day and sunset (day 1,
        // hour 9) has the older one, so the photos list is 2 headers + 3 photos = 5 rows; the clip
        // alone gives the videos list 1 header + 1 row = 2.
        beachId = put("DCIM/Camera/beach.png", "image/png", 2, 10);
        dogId = put("DCIM/Camera/dog.png", "image/png", 2, 11);
        sunsetId = put("Pictures/sunset.png", "image/png", 1, 9);
        put("Movies/clip.mp4", "video/mp4", 1, 8);
    }

    @After
    public void tearDown() {
        // The vault's database is a process-wide instance bound to this test's application.
        LockedMediaDb.release();
    }

    @Test
    public void browseByDateAndAlbumSelectAndPreview() throws Exception {
        VideoImageActivity videos = open(false);
        // Row 0 is the day header and row 1 is the clip, the only item whose play icon shows.
        RecyclerView list = waitForList(videos, 2);
        assertEquals(app.getString(R.string.choose_videos_to_hide), videos.getSupportActionBar().getTitle());
        assertEquals(View.VISIBLE, child(list, 1, R.id.img_play).getVisibility());

        VideoImageActivity photos = open(true);
        list = waitForList(photos, 5);
        // Newest day first: its header and two photos, then the other day's header and photo.
        DateTimeFormatter date = DateTimeFormatter.ofLocalizedDate(FormatStyle.MEDIUM);
        // A header reads the localized date with the day's photo count in parentheses and no
        // space, for example "(2)" for beach and dog.
        assertEquals(LocalDate.of(2024, 5, 2).format(date) + "(2)", text(list, 0, R.id.group_title));
        assertEquals(LocalDate.of(2024, 5, 1).format(date) + "(1)", text(list, 3, R.id.group_title));
        // Row 4 is sunset; a photo hides its play icon as INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, child(list, 4, R.id.img_play).getVisibility());
        // A header tap folds its day away, and back.
        click(list, 0, 0);
        // Folding the newer day removes its two photos: 5 − 2 = 3 rows.
        assertEquals(3, list.getAdapter().getItemCount());
        click(list, 0, 0);
        assertEquals(5, list.getAdapter().getItemCount());

        // Selection mode only shows the checkboxes; nothing is ticked yet, so the bar stays
        // hidden.
        menu(photos, R.id.menu_multi_selection);
        assertEquals(View.VISIBLE, child(list, 1, R.id.img_checkbox).getVisibility());
        assertEquals(List.of(), bar(photos));
        menu(photos, R.id.menu_select_all);
        // Select all counts the three photos and skips the two headers.
        assertEquals(3, photos.getCurrentFragment().getSelectedPaths().size());
        assertEquals(titles(R.string.main_button_send, R.string.main_button_lock, R.string.main_button_delete), bar(photos));
        menu(photos, R.id.menu_unselect_all);
        // Unselecting everything leaves null, not an empty list.
        assertNull(photos.getCurrentFragment().getSelectedPaths());
        assertEquals(List.of(), bar(photos));
        // One photo ticked: Open and Set as wallpaper join the bar.
        click(list, 4, R.id.img_checkbox);
        assertEquals(List.of(String.valueOf(sunsetId)), photos.getCurrentFragment().getSelectedPaths());
        assertEquals(titles(R.string.main_button_send, R.string.main_button_lock, R.string.main_button_delete,
                R.string.main_button_open, R.string.main_button_wallpaper), bar(photos));

        // A tap in selection mode opens the preview at that photo, with the selected strip below;
        // unticking it there unselects it in the list. Back closes the preview.
        click(list, 4, 0);
        View overlay = photos.findViewById(R.id.overlay_container);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        ViewPager pager = ((SliderView) overlay.findViewById(R.id.result_gallery)).getSliderPager();
        // The pager holds all three photos, not only the selected one, and starts at the photo
        // that was tapped.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(String.valueOf(sunsetId), photos.galleryView.getCurrentPath());
        RecyclerView strip = overlay.findViewById(R.id.selected_list);
        assertEquals(1, strip.getAdapter().getItemCount());
        // ViewPager also keeps neighbouring pages as children, so the shown page is the child
        // whose left edge equals the pager's scroll offset.
        for (int i = 0; i < pager.getChildCount(); i++)
            if (pager.getChildAt(i).getLeft() == pager.getScrollX())
                pager.getChildAt(i).findViewById(R.id.img_gallery_checkbox).performClick();
        assertNull(photos.getCurrentFragment().getSelectedPaths());
        assertEquals(0, strip.getAdapter().getItemCount());
        photos.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Half a second of looper time lets the preview finish closing; only then is galleryView
        // null and the overlay emptied.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertNull(photos.galleryView);
        assertEquals(0, ((ViewGroup) overlay).getChildCount());

        // Sort by album: one row per folder with its count; a tap opens the album, whose select
        // all takes only its own photos.
        menu(photos, R.id.menu_sort_by_default);
        // Two album rows: Camera with 2 and Pictures with 1; the clip's Movies folder is not
        // listed on the photos screen.
        list = waitForList(photos, 2);
        assertEquals(List.of("Camera", "2", "Pictures", "1"), List.of(text(list, 0, R.id.album_title),
                text(list, 0, R.id.album_sub_title), text(list, 1, R.id.album_title), text(list, 1, R.id.album_sub_title)));
        click(list, 0, 0);
        waitForList(photos, 2);
        assertEquals("Camera", photos.getCurrentFragment().getHeaderTitle());
        menu(photos, R.id.menu_multi_selection);
        menu(photos, R.id.menu_select_all);
        // Newest first within the album: dog (hour 11) comes before beach (hour 10).
        assertEquals(List.of(String.valueOf(dogId), String.valueOf(beachId)), photos.getCurrentFragment().getSelectedPaths());
        // With two photos selected the bar has Send, Lock and Delete only; Open and wallpaper need
        // exactly one.
        assertEquals(3, bar(photos).size());
    }

    @Test
    public void trashAndLockMoveSelectionIntoVaultFolders() throws Exception {
        // Delete on the videos screen locks the clip into the vault's trash folder.
        VideoImageActivity videos = open(false);
        // A long click starts selection mode and selects that row, here the clip.
        longClick(waitForList(videos, 2), 1);
        press(videos, R.string.main_button_delete);
        finishCopy();
        assertEquals(1, vault("trash82LSAFYD").listFiles().length);
        assertFalse(new File(root, "Movies/clip.mp4").exists());
        // With the clip gone its day header goes too, leaving zero rows.
        waitForList(videos, 0);

        VideoImageActivity photos = open(true);
        RecyclerView list = waitForList(photos, 5);
        // Row 1 (beach) is selected by the long click and row 2 (dog) by its checkbox.
        longClick(list, 1);
        click(list, 2, R.id.img_checkbox);
        Dialog choice = folderChoice(photos);
        RecyclerView folders = choice.findViewById(R.id.singl_choice_list);
        // Row 0 asks for a new folder; the trash is not offered, so the default folder follows,
        // preselected.
        assertEquals(2, folders.getAdapter().getItemCount());
        assertEquals(app.getString(R.string.add_new_folder), text(folders, 0, R.id.tv_folder_name));
        assertEquals("default", text(folders, 1, R.id.tv_folder_name));
        assertEquals(View.INVISIBLE, child(folders, 0, R.id.selected_mask).getVisibility());
        assertEquals(View.VISIBLE, child(folders, 1, R.id.selected_mask).getVisibility());
        // Accepts the preselected default folder.
        ok(choice);
        finishCopy();

        File[] locked = vault("default").listFiles();
        List<String> names = new ArrayList<>();
        for (File f : locked) {
            // Encryption is off by default here, so names carry no marker and the bytes are the
            // PNG unchanged.
            assertFalse(LockedMediaDb.hasEncryptedMarker(f.getName()));
            assertArrayEquals(PNG, Files.readAllBytes(f.toPath()));
            // The locked file's name is split on the separator as it stands; its fourth piece is
            // the record id in hexadecimal, which leads back to the record holding the original
            // name.
            names.add(LockedMediaDb.getInstance(app).getById(Long.parseLong(f.getName().split("9KS4")[3], 16)).getName());
        }
        // listFiles gives no defined order, so the names are sorted before comparing.
        names.sort(null);
        assertEquals(List.of("beach.png", "dog.png"), names);
        // The originals and their media rows are gone: the list holds the other day only.
        assertFalse(new File(root, "DCIM/Camera/beach.png").exists() || new File(root, "DCIM/Camera/dog.png").exists());
        // Two rows remain: the older day's header and sunset.
        waitForList(photos, 2);
        assertEquals(List.of(), bar(photos));
    }

    @Test
    public void newFolderNameIsCheckedAndEncryptionTagsTheKey() throws Exception {
        // With encryption on, the locked file gets the marker in its name and altered contents.
        AppPreferences.setEncryptionEnabled(app, true);
        VideoImageActivity photos = open(true);
        longClick(waitForList(photos, 5), 4);
        nameFolder(photos, "Trip|2024");
        // The message names the character that was rejected.
        assertTrue(snackbars(photos).contains(app.getString(R.string.invalid_folder_name, "|")));
        // An empty name starts no copy: no progress dialog appears and no folder is made.
        nameFolder(photos, "");
        assertFalse(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        assertFalse(vault("Trip").exists());

        nameFolder(photos, "Trip");
        finishCopy();
        File[] locked = vault("Trip").listFiles();
        assertEquals(1, locked.length);
        assertTrue(LockedMediaDb.hasEncryptedMarker(locked[0].getName()));
        assertFalse(Arrays.equals(PNG, Files.readAllBytes(locked[0].toPath())));
        assertFalse(new File(root, "Pictures/sunset.png").exists());
        // The next Lock offers the vault's folders.
        click(waitForList(photos, 3), 1, R.id.img_checkbox);
        RecyclerView folders = folderChoice(photos).findViewById(R.id.singl_choice_list);
        // Row 0 is still the new-folder row; the vault's folders follow, Trip before default.
        assertEquals(List.of("Trip", "default"), List.of(text(folders, 1, R.id.tv_folder_name), text(folders, 2, R.id.tv_folder_name)));
    }

    // The device's wallpaper service: Robolectric's own WallpaperManager shadow names a class of
    // a later Android than the tests run on, so it does not load here.
    @Implements(WallpaperManager.class)
    public static class WallpaperService {
        /**
         * Static, so the test can read what the last setStream received; the value stays set
         * across tests.
         */
        static byte[] wallpaper;

        @Implementation
        protected int setStream(InputStream data, Rect crop, boolean backup, int which) throws java.io.IOException {
            wallpaper = data.readAllBytes();
            return 1;
        }
    }

    @Test
    @Config(shadows = WallpaperService.class)
    public void shareOpenWithAndWallpaper() throws Exception {
        ComponentName viewer = new ComponentName("com.example.viewer", "com.example.viewer.ViewActivity");
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        pm.addActivityIfNotPresent(viewer);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("image/*");
        pm.addIntentFilterForActivity(viewer, filter);

        VideoImageActivity photos = open(true);
        RecyclerView list = waitForList(photos, 5);
        // Row 4 is sunset.
        longClick(list, 4);
        Uri sunset = MediaStore.Files.getContentUri("external", sunsetId);
        press(photos, R.string.main_button_send);
        // The started activity is a chooser; the real send intent is its EXTRA_INTENT.
        Intent send = shadowOf(photos).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(List.<Object>of(Intent.ACTION_SEND, "image/*", sunset),
                List.of(send.getAction(), send.getType(), (Object) send.getParcelableExtra(Intent.EXTRA_STREAM)));

        press(photos, R.string.main_button_wallpaper);
        assertArrayEquals(PNG, WallpaperService.wallpaper);
        assertTrue(snackbars(photos).contains(app.getString(R.string.set_wallpaper_succeeded)));

        // Open lists the apps that view the type; the one chosen opens it and is remembered.
        press(photos, R.string.main_button_open);
        ListView apps = appList();
        assertEquals(1, apps.getAdapter().getCount());
        // Choosing the viewer opens the photo's content URI in it and remembers the choice.
        apps.getChildAt(0).findViewById(R.id.item_view).performClick();
        Intent opened = shadowOf(photos).getNextStartedActivity();
        assertEquals(List.<Object>of(viewer, sunset), List.of(opened.getComponent(), opened.getData()));
        // The second Open goes straight to the remembered viewer, with no list.
        press(photos, R.string.main_button_open);
        assertEquals(viewer, shadowOf(photos).getNextStartedActivity().getComponent());

        // Ticking beach as well makes two selected, so Send switches to SEND_MULTIPLE with two
        // streams.
        click(list, 1, R.id.img_checkbox);
        press(photos, R.string.main_button_send);
        send = shadowOf(photos).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        assertEquals(2, send.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());

        // No app views the video: the "open as" type choice follows, and Image lists the viewer.
        VideoImageActivity videos = open(false);
        longClick(waitForList(videos, 2), 1);
        press(videos, R.string.main_button_open);
        // No app views video/mp4, so Open shows the open-as dialog instead of the app list.
        Dialog openAs = ShadowDialog.getLatestDialog();
        // The dialog has to be laid out before its rows have view holders.
        idle(openAs.getWindow().getDecorView());
        // Position 1 is the Image choice, which lists the image viewer.
        DialogListExtKt.getRecyclerView((MaterialDialog) openAs).findViewHolderForAdapterPosition(1).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, appList().getAdapter().getCount());
    }

    // ---- helpers ----

    private long put(String rel, String mime, int day, int hour) throws Exception {
        // Writes the PNG for images and the path's own bytes otherwise, stamps the chosen day and
        // hour, indexes the file through the provider and returns the new row's id.
        File file = new File(root, rel);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), mime.startsWith("image") ? PNG : rel.getBytes());
        Calendar c = Calendar.getInstance();
        c.set(2024, Calendar.MAY, day, hour, 0, 0);
        return ContentUris.parseId(MediaStoreProvider.index(app, file, mime, c.getTimeInMillis()));
    }

    private List<String> titles(int... ids) {
        List<String> titles = new ArrayList<>();
        for (int id : ids)
            titles.add(app.getString(id));
        return titles;
    }

    private File vault(String folder) {
        // A vault folder sits under the hidden folder path that AppPreferences derives from the
        // storage root.
        return new File(AppPreferences.getHiddenFolderPath(root.getAbsolutePath()), folder);
    }

    /** Opens a tile's screen with the intent MainActivity builds for it. */
    private static VideoImageActivity open(boolean images) {
        // A new MainActivity each call; its tile method starts the screen, and that exact started
        // intent builds VideoImageActivity, so the extras are the app's own.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        if (images)
            main.openImages();
        else
            main.openVideos();
        return Robolectric.buildActivity(VideoImageActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    /** Runs posted work and lays out the window of v until done holds. */
    private static void waitUntil(View v, BooleanSupplier done) throws InterruptedException {
        // Up to 1000 rounds of 10 ms, about ten seconds; the sleep gives background threads time
        // to post their results to the main looper.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            idle(v);
            Thread.sleep(10);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    private static void idle(View v) {
        // Runs posted main-thread work, then measures and lays out the whole window at 1080×1920
        // so that RecyclerViews bind rows the helpers can find.
        shadowOf(Looper.getMainLooper()).idle();
        View root = v.getRootView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }

    private static RecyclerView waitForList(VideoImageActivity a, int items) throws InterruptedException {
        // A one-element array because the lambda may only capture effectively final locals; the
        // lambda stores each lookup in it.
        RecyclerView[] list = {null};
        waitUntil(a.getWindow().getDecorView(), () -> (list[0] = a.findViewById(R.id.audio_list)) != null
                && list[0].getAdapter() != null && list[0].getAdapter().getItemCount() == items);
        return list[0];
    }

    private static void menu(VideoImageActivity a, int id) {
        shadowOf(a).clickMenuItem(id);
        idle(a.getWindow().getDecorView());
    }

    private static View child(RecyclerView list, int pos, int id) {
        // Throws NullPointerException if the row has no view holder yet, which is why every action
        // is followed by idle.
        View row = list.findViewHolderForAdapterPosition(pos).itemView;
        // Id 0 means the row view itself.
        return id == 0 ? row : row.findViewById(id);
    }

    private static String text(RecyclerView list, int pos, int id) {
        return ((TextView) child(list, pos, id)).getText().toString();
    }

    private static void click(RecyclerView list, int pos, int id) {
        child(list, pos, id).performClick();
        idle(list);
    }

    private static void longClick(RecyclerView list, int pos) {
        child(list, pos, 0).performLongClick();
        idle(list);
    }

    /** Titles of the bottom bar's buttons while it is shown. */
    private static List<String> bar(VideoImageActivity a) {
        idle(a.getWindow().getDecorView());
        RecyclerView bar = a.findViewById(R.id.bottom_buttons_list);
        List<String> titles = new ArrayList<>();
        // The bottomButtonsShown check makes a hidden bar read as empty even if its buttons are
        // still children.
        for (int i = 0; a.bottomButtonsShown && i < bar.getChildCount(); i++)
            titles.add(((TextView) bar.getChildAt(i).findViewById(R.id.gallery_button_title)).getText().toString());
        return titles;
    }

    /** Taps the bottom bar's button with that title. */
    private static void press(VideoImageActivity a, int title) {
        // A missing title gives index −1, getChildAt returns null, and the click fails there.
        int index = bar(a).indexOf(a.getString(title));
        ((RecyclerView) a.findViewById(R.id.bottom_buttons_list)).getChildAt(index).performClick();
        // Only the looper runs here, with no layout; the next bar or list call lays the window out
        // again.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lock, then the dialog it opens once its folder list is loaded. */
    private static Dialog folderChoice(VideoImageActivity a) throws InterruptedException {
        press(a, R.string.main_button_lock);
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView folders = dialog.findViewById(R.id.singl_choice_list);
        // Row 0, the new-folder row, comes first; a second row means the vault's folders have
        // loaded.
        waitUntil(folders, () -> folders.getChildCount() > 1);
        return dialog;
    }

    private static void ok(Dialog dialog) {
        DialogActionExtKt.getActionButton((MaterialDialog) dialog, WhichButton.POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lock, the first row (new folder), then the name typed into the dialog that asks for it. */
    private static void nameFolder(VideoImageActivity a, String name) throws InterruptedException {
        Dialog choice = folderChoice(a);
        // Ticks the new-folder row; confirming it opens the name dialog.
        click(choice.findViewById(R.id.singl_choice_list), 0, 0);
        ok(choice);
        Dialog input = ShadowDialog.getLatestDialog();
        ((TextView) input.findViewById(R.id.edit_folder_name)).setText(name);
        ok(input);
    }

    /** The copy shows its progress dialog and closes it when done. */
    private static void finishCopy() throws InterruptedException {
        // Must follow right after the action that starts the copy, because it casts whatever
        // dialog is latest to ProgressDialog.
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        waitUntil(progress.getWindow().getDecorView(), () -> !progress.isShowing());
        // The dialog's title ends at 100% once the copy finishes.
        assertEquals("100%", shadowOf(progress).getTitle().toString());
    }

    private static ListView appList() {
        View root = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        idle(root);
        // The first ListView in the latest dialog's window, after layout so its rows exist.
        return find(root, ListView.class, 0).get(0);
    }

    private static List<String> snackbars(VideoImageActivity a) {
        List<String> texts = new ArrayList<>();
        idle(a.getWindow().getDecorView());
        // Collects every snackbar text in the window, since more than one may be showing.
        for (TextView t : find(a.getWindow().getDecorView(), TextView.class, com.google.android.material.R.id.snackbar_text))
            texts.add(t.getText().toString());
        return texts;
    }

    /** The views of that type (and id, unless 0) under v. */
    private static <T extends View> List<T> find(View v, Class<T> type, int id) {
        List<T> found = new ArrayList<>();
        // Depth-first and includes v itself; id 0 matches any id.
        if (type.isInstance(v) && (id == 0 || v.getId() == id))
            found.add(type.cast(v));
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
            found.addAll(find(((ViewGroup) v).getChildAt(i), type, id));
        return found;
    }
}
