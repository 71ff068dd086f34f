/*
 * Robolectric tests for the audio and document lists. Each test writes files under the storage
 * root from TestDevice, indexes them in MediaStoreProvider, opens the list from MainActivity's
 * tile, and drives rows, long-press menus, the bottom bar and the lock dialog. Loads and copies
 * run off the main thread, so every check on the list goes through waitUntil, which drains the
 * main looper and sleeps until the condition holds. The fields app, root and main are set in setUp
 * and shared by every helper.
 */
package com.cyvelor.photovault;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.os.storage.StorageManager;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ProcessLifecycleOwnerInitializer;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.WhichButton;
import com.afollestad.materialdialogs.actions.DialogActionExtKt;
import com.cyvelor.photovault.db.LockedMediaDb;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.StorageVolumeBuilder;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import mediastore.MediaStoreProvider;

/** The audio and document lists: MainActivity's tiles open them on the media the device indexed. */
@RunWith(RobolectricTestRunner.class)
public class AudioFilesTest {
    private Application app;
    private File root;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class);
        root = TestDevice.addStorage();
        // Registers the test provider under the "media" authority, so MediaStore URIs resolve to
        // it. The rows written by index() are then the ones the screens query.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // An app on the device that views audio and documents.
        ComponentName viewer = new ComponentName("com.example.viewer", "com.example.viewer.ViewActivity");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(viewer);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("audio/*");
        filter.addDataType("application/pdf");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(viewer, filter);
    }

    @Test
    public void audioListPlaysSharesDeletesAndLocks() throws Exception {
        long zebra = index("Music/Zebra song.mp3", "audio/mpeg");
        long apple = index("Music/Apple tune.mp3", "audio/mpeg");
        long mango = index("Music/Mango beat.mp3", "audio/mpeg");
        // The PDF is indexed here only so the audio list can show it leaves it out: three rows,
        // not four.
        index("Documents/report.pdf", "application/pdf");
        main.openAudio();
        SelectAudioActivity activity = Robolectric.buildActivity(SelectAudioActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        RecyclerView list = activity.findViewById(R.id.audio_list);
        waitUntil(() -> TestDevice.texts(list, R.id.row_title).size() == 3);
        // Rows are sorted by title, and the title drops the extension.
        assertEquals(Arrays.asList("Apple tune", "Mango beat", "Zebra song"), TestDevice.texts(list, R.id.row_title));

        // A tap on the play sign, which sits on the icon, plays the row in the app; the second tap stops it.
        for (long id : new long[] {apple, mango, zebra})
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, audioUri(id)), new ShadowMediaPlayer.MediaInfo(60000, 0));
        // The loop above gave each audio URI a 60-second media info, so ShadowMediaPlayer can
        // prepare whichever row is played. Row 0 is Apple.
        tapPlaySign(TestDevice.rows(list).get(0));
        assertEquals(apple, activity.getCurrentId());
        assertEquals(R.drawable.ic_stop_in_list, iconRes(TestDevice.rows(list).get(0)));
        assertEquals(R.drawable.ic_play_in_list, iconRes(TestDevice.rows(list).get(1)));
        tapPlaySign(TestDevice.rows(list).get(0));
        // -1 means nothing is playing.
        assertEquals(-1, activity.getCurrentId());
        assertEquals(R.drawable.ic_play_in_list, iconRes(TestDevice.rows(list).get(0)));

        // The long-press menu acts on the pressed row, not on the last one bound.
        contextAction(TestDevice.rows(list).get(0), R.string.common_share);
        // The chooser wraps the share intent. Its stream is Apple's URI, the row at index 0 that
        // was long-pressed.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(audioUri(apple), share.getParcelableExtra(Intent.EXTRA_STREAM));
        // Row 1 is Mango; the delete is confirmed with the dialog's positive button.
        contextAction(TestDevice.rows(list).get(1), R.string.main_button_delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil(() -> TestDevice.texts(list, R.id.row_title).size() == 2);
        assertEquals(Arrays.asList("Apple tune", "Zebra song"), TestDevice.texts(list, R.id.row_title));
        // The delete removes the file on disk, not just the index row.
        assertFalse(new File(root, "Music/Mango beat.mp3").exists());

        // A single checked row can be opened, and is locked into a vault folder.
        TestDevice.rows(list).get(1).findViewById(R.id.img_checkbox).performClick();
        assertEquals(Arrays.asList(s(R.string.main_button_send), s(R.string.main_button_lock),
                s(R.string.main_button_delete), s(R.string.main_button_open)), barTitles(activity));
        clickBar(activity, R.string.main_button_open);
        Intent view = openWithViewer(activity);
        // Open passes the Files collection URI for Zebra, not the Audio URI used for sharing.
        assertEquals(MediaStore.Files.getContentUri("external", zebra), view.getData());
        clickBar(activity, R.string.main_button_lock);
        lockInto("default", 1);
        waitUntil(() -> TestDevice.texts(list, R.id.row_title).equals(Arrays.asList("Apple tune")));
        assertFalse(new File(root, "Music/Zebra song.mp3").exists());
        // The locked record keeps the display name the file had before it was locked.
        assertEquals("Zebra song.mp3", lockedRecord(vault("default")[0]).getName());

        // The trash button moves it to the vault's trash.
        TestDevice.rows(list).get(0).findViewById(R.id.img_checkbox).performClick();
        clickBar(activity, R.string.main_button_delete);
        // Deleting a checked row moves the file into the vault's trash folder rather than removing
        // it outright, so both the empty list and the one file there are awaited.
        waitUntil(() -> TestDevice.texts(list, R.id.row_title).isEmpty() && vault("trash82LSAFYD").length == 1);
        assertFalse(new File(root, "Music/Apple tune.mp3").exists());

        // Media indexed while the list is shown appears in it.
        index("Music/Kiwi.mp3", "audio/mpeg");
        // There is no refresh call here: the list picks up the newly indexed row by itself.
        waitUntil(() -> TestDevice.texts(list, R.id.row_title).equals(Arrays.asList("Kiwi")));

        // A delete confirmed after the list has reloaded removes the row it was chosen for.
        index("Music/Lime.mp3", "audio/mpeg");
        waitUntil(() -> TestDevice.texts(list, R.id.row_title).equals(Arrays.asList("Kiwi", "Lime")));
        // Row 1 of "Kiwi, Lime" is Lime. Fig is then indexed before the delete is confirmed, so
        // the list becomes Fig, Kiwi, Lime and row 1 is now Kiwi. The confirm must still delete
        // Lime.
        contextAction(TestDevice.rows(list).get(1), R.string.main_button_delete);
        index("Music/Fig.mp3", "audio/mpeg");
        waitUntil(() -> TestDevice.texts(list, R.id.row_title).size() == 3);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil(() -> TestDevice.texts(list, R.id.row_title).equals(Arrays.asList("Fig", "Kiwi")));
        assertFalse(new File(root, "Music/Lime.mp3").exists());
    }

    @Test
    public void fileListOpensSharesDeletesAndLocksMaskedDocuments() throws Exception {
        index("Documents/report.pdf", "application/pdf");
        long notes = index("Documents/work/notes.txt", "text/plain");
        index("Documents/data.bin", "application/octet-stream");
        main.openFiles();
        // The activity is resumed but not made visible yet.
        ActivityController<SelectFileActivity> screen = Robolectric.buildActivity(SelectFileActivity.class,
                shadowOf(main).getNextStartedActivity()).create().start().resume();
        SelectFileActivity activity = screen.get();
        RecyclerView list = activity.findViewById(R.id.audio_list);
        View spinner = activity.findViewById(R.id.loading_view);
        // Before visible() there is no adapter and the spinner shows, so the load waits for the
        // window.
        assertNull(list.getAdapter());
        assertEquals(View.VISIBLE, spinner.getVisibility());
        screen.visible();
        waitUntil(() -> TestDevice.texts(list, R.id.row_title).size() == 2);
        // data.bin (octet-stream) is left out. Document titles keep their extension, unlike audio
        // titles.
        assertEquals(Arrays.asList("notes.txt", "report.pdf"), TestDevice.texts(list, R.id.row_title));
        assertEquals(View.INVISIBLE, spinner.getVisibility());

        // Tapping a row opens it through FileOpener with the viewer the device has.
        TestDevice.rows(list).get(1).performClick();
        // Row 1 is report.pdf.
        Intent view = openWithViewer(activity);
        assertEquals("application/pdf", view.getType());
        // dataPath turns the view URI back into a file path through the DATA column.
        assertEquals(new File(root, "Documents/report.pdf").getAbsolutePath(), dataPath(view.getData()));

        // The long-press menu shares or deletes the pressed document.
        contextAction(TestDevice.rows(list).get(0), R.string.common_share);
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // Row 0 is notes.txt, shared by its Files collection URI.
        assertEquals(MediaStore.Files.getContentUri("external", notes), share.getParcelableExtra(Intent.EXTRA_STREAM));
        contextAction(TestDevice.rows(list).get(1), R.string.main_button_delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil(() -> TestDevice.texts(list, R.id.row_title).size() == 1);
        assertEquals(Arrays.asList("notes.txt"), TestDevice.texts(list, R.id.row_title));
        assertFalse(new File(root, "Documents/report.pdf").exists());

        // The checked document locks into a vault folder.
        TestDevice.rows(list).get(0).findViewById(R.id.img_checkbox).performClick();
        clickBar(activity, R.string.main_button_lock);
        lockInto("default", 1);
        waitUntil(() -> TestDevice.texts(list, R.id.row_title).isEmpty());
        assertFalse(new File(root, "Documents/work/notes.txt").exists());
        assertEquals("notes.txt", lockedRecord(vault("default")[0]).getName());

        // A document on a memory card shows its folder under the card's root, whose name is in
        // capitals while the card's volume name is not.
        File card = new File(root.getParentFile(), "1234-ABCD");
        // A removable, non-primary volume whose fsUuid matches the name of its directory.
        shadowOf(app.getSystemService(StorageManager.class)).addStorageVolume(new StorageVolumeBuilder("public:179,1",
                card, "SD card", Process.myUserHandle(), "mounted").setIsPrimary(false).setIsRemovable(true).setFsUuid("1234-ABCD").build());
        File slides = new File(card, "Documents/slides.pdf");
        slides.getParentFile().mkdirs();
        new FileOutputStream(slides).close();
        // The card file is indexed directly, since index() only writes under root.
        MediaStoreProvider.index(app, slides, "application/pdf", System.currentTimeMillis());
        waitUntil(() -> TestDevice.texts(list, R.id.row_title).equals(Arrays.asList("slides.pdf")));
        // The path shown is the card's directory plus the folder, ending in a slash.
        assertEquals(card.getPath() + "/Documents/", TestDevice.texts(list, R.id.tv_path).get(0));
    }

    /** Writes a file under shared storage and indexes it; returns its MediaStore id. */
    private long index(String path, String mime) throws IOException {
        File file = new File(root, path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Writes the path's bytes so the file is not empty.
            out.write(path.getBytes());
        }
        // The provider returns the new row's URI; parseId takes its trailing id.
        return ContentUris.parseId(MediaStoreProvider.index(app, file, mime, System.currentTimeMillis()));
    }

    /**
     * This is the same URI registered with ShadowMediaPlayer and expected as the share stream.
     */
    private static Uri audioUri(long id) {
        return ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id);
    }

    private String dataPath(Uri uri) {
        try (Cursor c = app.getContentResolver().query(uri, new String[] {MediaStore.MediaColumns.DATA}, null, null, null)) {
            // Gives null when no row matches the URI.
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    private String s(int res) {
        return app.getString(res);
    }

    private File[] vault(String folder) {
        File[] files = new File(AppPreferences.getHiddenFolderPath(root.getAbsolutePath()), folder).listFiles();
        // listFiles returns null while the folder does not exist yet, which counts as zero files
        // here.
        return files == null ? new File[0] : files;
    }

    /** The LockedMediaDb row of a vault file, by the id its name carries. */
    private LockedMediaDb.LockedMedia lockedRecord(File file) {
        // Splits the name on the separator literal and reads the fourth piece as a base-16 id. A
        // name with fewer pieces throws and fails the test.
        return LockedMediaDb.getInstance(app).getById(Long.parseLong(file.getName().split("9KS4")[3], 16));
    }

    /** Picks the first folder in the lock dialog and waits until CopyTask has put the items there. */
    private void lockInto(String folder, int count) {
        com.afollestad.materialdialogs.MaterialDialog dialog =
                (com.afollestad.materialdialogs.MaterialDialog) ShadowDialog.getLatestDialog();
        RecyclerView folders = dialog.findViewById(R.id.singl_choice_list);
        // Waits for more than one entry before confirming, because the folder list fills in while
        // the dialog is already showing.
        waitUntil(() -> folders.getAdapter().getItemCount() > 1);
        DialogActionExtKt.getActionButton(dialog, WhichButton.POSITIVE).performClick();
        waitUntil(() -> vault(folder).length == count);
    }

    /** Opens the long-press menu of a row and picks the item with that title. */
    private void contextAction(View row, int title) {
        // Checked first, so a row that ignores long presses fails with a clear assertion.
        assertTrue(row.isLongClickable());
        assertTrue(row.performLongClick());
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView items = menu.getListView();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            // The menu's list adapter yields MenuItem objects, matched here by their title text.
            if (s(title).equals(((android.view.MenuItem) items.getAdapter().getItem(i)).getTitle().toString())) {
                items.performItemClick(null, i, i);
                // Runs the work the click posted, such as the confirm dialog or the share start.
                idle();
                return;
            }
        }
        // Failing here shows which menu item was missing.
        throw new AssertionError("no menu item " + s(title));
    }

    /** Picks the viewer in the open-with list and returns the intent that starts it. */
    private Intent openWithViewer(BaseActivity activity) {
        // Lets the pending fragment transaction commit, so the chooser can be found by its tag.
        idle();
        DialogFragment chooser = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("OpenFileDialogFragment");
        assertNotNull(chooser);
        ListView apps = find(chooser.getDialog().getWindow().getDecorView(), ListView.class);
        // Exactly one app, the viewer registered in setUp.
        assertEquals(1, apps.getAdapter().getCount());
        // Builds the adapter's first row view and clicks its item view, which starts the chosen
        // app.
        apps.getAdapter().getView(0, null, apps).findViewById(R.id.item_view).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("com.example.viewer", intent.getComponent().getPackageName());
        return intent;
    }

    private static <T extends View> T find(View view, Class<T> type) {
        // Depth-first search that returns the first view of the type, or null when there is none.
        if (type.isInstance(view))
            return type.cast(view);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null)
                    return found;
            }
        return null;
    }

    private List<String> barTitles(BaseActivity activity) {
        return TestDevice.texts(activity.findViewById(R.id.bottom_buttons_list), R.id.gallery_button_title);
    }

    private void clickBar(BaseActivity activity, int title) {
        // Matches the bar's buttons by title text and fails when none carries it.
        for (View button : TestDevice.rows(activity.findViewById(R.id.bottom_buttons_list)))
            if (s(title).equals(((TextView) button.findViewById(R.id.gallery_button_title)).getText().toString())) {
                button.performClick();
                idle();
                return;
            }
        throw new AssertionError("no button " + s(title));
    }

    private static int iconRes(View row) {
        // The resource id the play button's drawable was created from, which tells the play sign
        // from the stop sign.
        return shadowOf(((android.widget.ImageView) row.findViewById(R.id.row_play_button)).getDrawable()).getCreatedFromResId();
    }

    /** A finger's tap on the middle of the row's play sign. */
    private static void tapPlaySign(View row) {
        View sign = row.findViewById(R.id.row_play_button);
        // The sign's centre, taken from its layout bounds. The events go through the row's
        // dispatchTouchEvent, so the row's own touch handling decides what is hit.
        float x = sign.getLeft() + sign.getWidth() / 2f, y = sign.getTop() + sign.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up comes 50 ms after the down at the same point, which makes a tap, not a long
        // press.
        row.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs posted work until the condition holds; background loads and tasks run meanwhile. */
    private static void waitUntil(BooleanSupplier condition) {
        // At most 500 rounds with 20 ms sleeps, about ten seconds. The condition is checked before
        // and after each idle so work done by the idle ends the wait at once.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            idle();
            if (condition.getAsBoolean())
                return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // Reached on timeout, and also when the condition already held; this is the assertion that
        // reports the failure.
        assertTrue(condition.getAsBoolean());
    }
}
