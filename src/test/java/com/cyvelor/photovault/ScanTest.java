/*
 * Drives ScanActivity under Robolectric over two mounted volumes, a primary emulated one with four
 * files and a removable one with one, and checks which files the scan lists, the name filter,
 * sharing, locking by path and cancelling. AsyncTasks go to a PausedExecutorService, so nothing
 * scans until the test calls tasks.runAll, and idle then delivers the results posted to the main
 * thread. Of the five files only the pdf, the nested txt and the xlsx on the removable volume are
 * expected, so the zip and the jpg are left out. Both storage folders are emptied before and after
 * each test because they outlive it.
 */
package com.cyvelor.photovault;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.Process;
import android.os.storage.StorageManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.lifecycle.ProcessLifecycleOwnerInitializer;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.WhichButton;
import com.afollestad.materialdialogs.actions.DialogActionExtKt;
import com.cyvelor.photovault.db.LockedMediaDb;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** MainActivity.openScan: the scan of every storage volume for files of the search-mask types. */
@RunWith(RobolectricTestRunner.class)
public class ScanTest {
    private Application app;
    private File root;
    /**
     * A sibling of root named by the removable volume's id.
     */
    private File sdCard;
    private MainActivity main;
    /** Runs the screens' AsyncTasks when the test says so. */
    private final PausedExecutorService tasks = new PausedExecutorService();

    @Before
    public void setUp() throws IOException {
        app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class);
        root = TestDevice.addStorage();
        sdCard = new File(root.getParentFile(), "1234-ABCD");
        // Empties both folders before the volumes and files go in, in case an earlier test left
        // files behind.
        tearDown();
        addVolume("emulated;0", root, true);
        addVolume("1234-ABCD", sdCard, false);
        for (String path : new String[] {"Documents/report.pdf", "Documents/archive.zip", "Pictures/beach.jpg",
                "Download/deep/nested/notes.txt"})
            write(new File(root, path));
        write(new File(sdCard, "Work/budget.xlsx"));
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // From here on, AsyncTasks queue on tasks instead of running at once.
        ShadowPausedAsyncTask.overrideExecutor(tasks);
    }

    /** The shared storage folder outlives a test under Robolectric: leave it empty. */
    @After
    public void tearDown() {
        clear(root);
        clear(sdCard);
    }

    @Test
    public void scanListsMatchingFilesFiltersAndLocksByPath() throws Exception {
        ScanActivity activity = openScan();
        TextView button = activity.findViewById(R.id.scan_button);
        TextView status = activity.findViewById(R.id.tv_scan_status);
        button.performClick();
        // While scanning, the scan button becomes Cancel.
        assertEquals(app.getString(R.string.common_dialog_cancel), button.getText().toString());
        assertEquals(View.VISIBLE, status.getVisibility());
        Thread.sleep(60);
        // runAll performs the whole walk; idle then delivers its progress and results.
        tasks.runAll();
        idle();
        // The status line showed the walk's progress, then gives way to the filter and the list.
        assertTrue(status.getText().toString().startsWith(root.getParent()));
        assertEquals(View.GONE, button.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.outlinedTextField).getVisibility());
        RecyclerView list = activity.findViewById(R.id.scan_list);
        // Sorted, since the order of the walk across volumes is not fixed.
        assertEquals(Arrays.asList("budget.xlsx", "notes.txt", "report.pdf"), sorted(TestDevice.texts(list, R.id.tv_title)));

        EditText filter = activity.findViewById(R.id.search_edit);
        // Matching ignores case: "REP" finds report.pdf.
        filter.setText("REP");
        idle();
        assertEquals(Arrays.asList("report.pdf"), TestDevice.texts(list, R.id.tv_title));
        filter.setText("");
        idle();
        assertEquals(3, TestDevice.texts(list, R.id.tv_title).size());

        File report = new File(root, "Documents/report.pdf");
        row(list, "report.pdf").findViewById(R.id.img_checkbox).performClick();
        clickBar(activity, R.string.main_button_send);
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        Uri shared = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // The shared URI uses the app's own authority rather than a plain file path.
        assertEquals(app.getPackageName(), shared.getAuthority());

        // Locked by its path: the file moves into the vault folder and gets its record.
        clickBar(activity, R.string.main_button_lock);
        MaterialDialog folders = (MaterialDialog) ShadowDialog.getLatestDialog();
        // The first runAll loads the folder list; after the default folder is accepted, the second
        // performs the move.
        tasks.runAll();
        idle();
        DialogActionExtKt.getActionButton(folders, WhichButton.POSITIVE).performClick();
        tasks.runAll();
        idle();
        File[] locked = new File(AppPreferences.getHiddenFolderPath(root.getAbsolutePath()), "default").listFiles();
        assertEquals(1, locked.length);
        LockedMediaDb.LockedMedia record = LockedMediaDb.getInstance(app)
                .getById(Long.parseLong(locked[0].getName().split("9KS4")[3], 16));
        assertEquals("report.pdf", record.getName());
        // The record keeps the path relative to the volume root, with a trailing slash.
        assertEquals("Documents/", record.getPath());
        assertFalse(report.exists());
        assertEquals(Arrays.asList("budget.xlsx", "notes.txt"), sorted(TestDevice.texts(list, R.id.tv_title)));
        // It stays out of the results, whatever the filter.
        filter.setText("REP");
        idle();
        // The locked file is gone from the underlying results, so even a filter that matches its
        // name lists nothing.
        assertTrue(TestDevice.texts(list, R.id.tv_title).isEmpty());
        filter.setText("");
        idle();
        assertEquals(Arrays.asList("budget.xlsx", "notes.txt"), sorted(TestDevice.texts(list, R.id.tv_title)));
    }

    @Test
    public void cancelKeepsWhatWasFoundOrClosesTheScreen() {
        // Cancelled once the walk has found files: they are listed.
        ScanActivity activity = openScan();
        activity.findViewById(R.id.scan_button).performClick();
        // The walk finishes before the cancel, so the three files it found stay listed and the
        // screen stays open.
        tasks.runAll();
        activity.findViewById(R.id.scan_button).performClick();
        idle();
        assertEquals(3, TestDevice.texts(activity.findViewById(R.id.scan_list), R.id.tv_title).size());
        assertFalse(activity.isFinishing());

        // Cancelled before anything was found: the screen closes.
        activity = openScan();
        activity.findViewById(R.id.scan_button).performClick();
        // Cancelled before any task runs, nothing is found, and the screen finishes once the
        // queued work runs.
        activity.findViewById(R.id.scan_button).performClick();
        tasks.runAll();
        idle();
        assertTrue(activity.isFinishing());
    }

    private ScanActivity openScan() {
        main.openScan();
        // The scan screen is built from the exact intent MainActivity started.
        return Robolectric.buildActivity(ScanActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    /** A mounted volume as the device lists it. */
    private void addVolume(String id, File dir, boolean primary) {
        // StatFs stats (1000 blocks, 500 free, 500 available) give the volume a size, and the
        // StorageManager shadow lists it as mounted; the primary volume is emulated and fixed, and
        // the other is removable.
        dir.mkdirs();
        ShadowStatFs.registerStats(dir, 1000, 500, 500);
        shadowOf(app.getSystemService(StorageManager.class)).addStorageVolume(
                new StorageVolumeBuilder(id, dir, id, Process.myUserHandle(), "mounted")
                        .setIsPrimary(primary).setIsEmulated(primary).setIsRemovable(!primary).build());
    }

    private void clear(File dir) {
        StorageUtils.clearDirectory(app, dir.getAbsolutePath(), null);
    }

    private static void write(File file) throws IOException {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Each file holds its own name, so none is empty.
            out.write(file.getName().getBytes());
        }
    }

    private void clickBar(BaseActivity activity, int title) {
        for (View button : TestDevice.rows(activity.findViewById(R.id.bottom_buttons_list)))
            if (app.getString(title).equals(((TextView) button.findViewById(R.id.gallery_button_title)).getText().toString())) {
                button.performClick();
                idle();
                return;
            }
        // A missing button fails the test with its title.
        throw new AssertionError("no button " + app.getString(title));
    }

    private static View row(RecyclerView list, String title) {
        for (View row : TestDevice.rows(list))
            if (title.equals(((TextView) row.findViewById(R.id.tv_title)).getText().toString()))
                return row;
        throw new AssertionError("no row " + title);
    }

    private static List<String> sorted(List<String> items) {
        // Sorts in place and returns the same list.
        Collections.sort(items);
        return items;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
