/*
 * Gives Robolectric tests a shared-storage volume and acts like a user's hand on app screens.
 * addStorage() creates an empty external directory for each test, and forgetPasswordStore() clears
 * PasswordStore's cached preferences so they follow the test's new application. The rest sends
 * input: type() clicks keypad buttons by digit, and draw() sends a touch drag across the pattern
 * grid at fixed cell centres. rows() and texts() lay a list out at phone size so its visible rows
 * can be read.
 */
package com.cyvelor.photovault;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyvelor.photovault.lock.PasswordStore;
import com.cyvelor.photovault.patternlock.PatternLockView;

import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The device's shared storage, which Robolectric leaves without a volume, and what a user's hand
 * does on its screens.
 */
public final class TestDevice {
    /**
     * Holds only static helpers and is never instantiated.
     */
    private TestDevice() {
    }

    /**
     * Adds the emulated external directory, empties it and makes it the storage root. It returns
     * that root so tests can build paths under it.
     */
    public static File addStorage() {
        File root = ShadowEnvironment.addExternalDir("emulated");
        // Robolectric keeps this folder from test to test: each test starts on empty storage.
        deleteContents(root);
        // Set after the clean-up so the app only ever sees the empty folder.
        ShadowEnvironment.setExternalStorageDirectory(root.toPath());
        return root;
    }

    /**
     * Deletes everything under dir but keeps dir itself; each child's contents go first so folders
     * are empty when deleted.
     */
    private static void deleteContents(File dir) {
        File[] files = dir.listFiles();
        // listFiles() gives null for a plain file, which ends the recursion there.
        if (files == null)
            return;
        for (File file : files) {
            deleteContents(file);
            file.delete();
        }
    }

    /** PasswordStore caches the preferences of the application it first saw; each test has a new one. */
    public static void forgetPasswordStore() throws ReflectiveOperationException {
        // Clears the private static field "prefs" by reflection; the next PasswordStore use then
        // loads the current application's preferences.
        java.lang.reflect.Field cached = PasswordStore.class.getDeclaredField("prefs");
        cached.setAccessible(true);
        cached.set(null, null);
    }

    /** Types the digits on the number keypad of the screen. */
    public static void type(Activity a, String digits) {
        // The array is indexed by digit, so '7' - '0' gives 7 and clicks keypad7_button; any other
        // character would fall outside the array.
        int[] keys = {R.id.keypad0_button, R.id.keypad1_button, R.id.keypad2_button, R.id.keypad3_button,
                R.id.keypad4_button, R.id.keypad5_button, R.id.keypad6_button, R.id.keypad7_button,
                R.id.keypad8_button, R.id.keypad9_button};
        for (char c : digits.toCharArray())
            a.findViewById(keys[c - '0']).performClick();
    }

    /** Drags across the given cells (0-8, row by row) of a grid laid out at a real size. */
    public static void draw(PatternLockView grid, int... cells) {
        // Lays the grid out at 900×900, so each of the 3×3 cells is 300 px.
        grid.measure(View.MeasureSpec.makeMeasureSpec(900, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(900, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 900, 900);
        // Uses the shorter side so the cells stay square.
        float cell = Math.min(grid.getWidth(), grid.getHeight()) / 3f;
        // Every event in one drag shares this down time, as real touches do.
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < cells.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            // Cell centres: cell 5 is column 2, row 1, so x = 2.5 × 300 = 750 and y = 1.5 × 300 =
            // 450.
            float x = (cells[i] % 3 + 0.5f) * cell, y = (cells[i] / 3 + 0.5f) * cell;
            // The first cell gets ACTION_DOWN and later cells ACTION_MOVE, each 10 ms after the
            // last.
            grid.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, action, x, y, 0));
            if (i == cells.length - 1)
                grid.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10 + 5, MotionEvent.ACTION_UP, x, y, 0));
        }
        // Runs what the finished pattern posted, such as updates to the state text.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The rows of the list, laid out on a phone-sized screen. */
    public static List<View> rows(RecyclerView list) {
        // Measures and lays the list out at 1080×1920. Only rows that fit on that screen become
        // children and are returned.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++)
            rows.add(list.getChildAt(i));
        return rows;
    }

    /** The text of the view with that id in each row of the list. */
    public static List<String> texts(RecyclerView list, int id) {
        // Each returned row must contain a TextView with the given id.
        List<String> texts = new ArrayList<>();
        for (View row : rows(list))
            texts.add(((TextView) row.findViewById(id)).getText().toString());
        return texts;
    }
}
