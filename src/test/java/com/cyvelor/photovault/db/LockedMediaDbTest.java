/*
 * Tests LockedMediaDb against the database file Robolectric gives the application. The first test
 * writes a row with a caller-chosen _ID, reads each column back by that id, then deletes it. The
 * second test leaves behind a version 6 file whose upgrade step fails, then checks that opening
 * LockedMediaDb still brings the file to DATABASE_VERSION.
 */
package com.cyvelor.photovault.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.MediaStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LockedMediaDbTest {

    @Test
    public void storesAndReadsBackARecord() {
        LockedMediaDb db = LockedMediaDb.getInstance(RuntimeEnvironment.getApplication());
        // buildValues starts from the relative path; the other columns are added on top, and the
        // _ID put here is the row id insertRow returns.
        ContentValues values = LockedMediaDb.buildValues("DCIM/Camera/");
        values.put(MediaStore.Files.FileColumns.DISPLAY_NAME, "beach.jpg");
        values.put(MediaStore.Files.FileColumns.MEDIA_TYPE, MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE);
        values.put(MediaStore.Files.FileColumns.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.Files.FileColumns.TITLE, "beach");
        values.put(MediaStore.Files.FileColumns._ID, 42L);
        assertEquals(42L, db.insertRow(values));

        LockedMediaDb.LockedMedia media = db.getById(42L);
        assertEquals("beach.jpg", media.getName());
        assertEquals("DCIM/Camera/", media.getPath());
        assertEquals(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE, media.getMediaType());
        assertEquals("image/jpeg", media.getMimeType());
        assertEquals("beach", media.getTitle());

        db.deleteById(42L);
        // Once deleteById has run, getById gives null rather than throwing.
        assertNull(db.getById(42L));
    }

    @Test
    public void anUpgradeThatFailsStartsTheTableAgainOnce() {
        Application app = RuntimeEnvironment.getApplication();
        // The shared instance is released before the old file is built and again after
        // getInstance, so the check below reads the file with no helper holding it open.
        LockedMediaDb.release();
        // A version 6 file that already has is_encrypt, so the step that adds it fails.
        SQLiteOpenHelper old = new SQLiteOpenHelper(app, LockedMediaDatabase.DATABASE_NAME, null, 6) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                new LockedMediaDatabase(app).onCreate(db);
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        // Opening for writing creates the file and sets its version to 6.
        old.getWritableDatabase();
        old.close();

        LockedMediaDb.getInstance(app);
        LockedMediaDb.release();
        SQLiteDatabase file = SQLiteDatabase.openDatabase(app.getDatabasePath(LockedMediaDatabase.DATABASE_NAME).getPath(),
                null, SQLiteDatabase.OPEN_READONLY);
        // Reaching DATABASE_VERSION shows getInstance finished the upgrade even though one of its
        // steps failed.
        assertEquals(LockedMediaDatabase.DATABASE_VERSION, file.getVersion());
        file.close();
    }
}
