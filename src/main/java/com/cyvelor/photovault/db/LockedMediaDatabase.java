/*
 * Keeps a SQLite table of media records whose columns reuse MediaStore column names, plus two
 * custom columns: one holds an extension string and one an integer encryption flag. onCreate
 * builds the full current schema for fresh installs. onUpgrade brings older tables to the same set
 * of columns by adding them one at a time inside a single transaction.
 */
package com.cyvelor.photovault.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.MediaStore;

public class LockedMediaDatabase extends SQLiteOpenHelper
{
    public static final String DATABASE_NAME = "locked_medias.db";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on the next open, passing the
     * stored version as oldVersion.
     */
    public static final int DATABASE_VERSION = 7;
    public static final String TABLE_NAME = "t_locked_medias";

    public static final String MY_EXT_COLUMN = "column_my_ext";
    public static final String IS_ENCRYPT_COLUMN = "is_encrypt";
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Besides first creation, this is also run from the recovery path in onUpgrade right after
        // the table has been dropped.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
                + MediaStore.Images.Media._ID + " INTEGER primary key autoincrement, "
                + MediaStore.MediaColumns.DATA + " TEXT, "
                + MediaStore.MediaColumns.BUCKET_ID + " INTEGER, "
                + MediaStore.MediaColumns.BUCKET_DISPLAY_NAME + " TEXT, "
                + MediaStore.MediaColumns.DATE_TAKEN + " INTEGER, "
                + MediaStore.MediaColumns.DATE_ADDED + " INTEGER, "
                + IS_ENCRYPT_COLUMN + " INTEGER, "
                + MediaStore.MediaColumns.DATE_MODIFIED + " INTEGER, "
                + MediaStore.MediaColumns.DISPLAY_NAME + " TEXT, "
                + MediaStore.MediaColumns.RELATIVE_PATH + " TEXT, "
                + MediaStore.MediaColumns.MIME_TYPE + " TEXT, "
                + MY_EXT_COLUMN + " TEXT, "
                + MediaStore.MediaColumns.TITLE + " TEXT, "
                + MediaStore.MediaColumns.VOLUME_NAME + " TEXT, "
                + MediaStore.Files.FileColumns.MEDIA_TYPE + " INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Each block adds only the columns that tables older than its version lack, so the steps
        // accumulate. Upgrading from version 3 runs the encryption-flag, date-added/modified and
        // title blocks, and skips the extension and volume blocks.
        db.beginTransaction();
        try {
            if (oldVersion <= 6) {
                db.execSQL("alter table " + TABLE_NAME + " add " + IS_ENCRYPT_COLUMN + " INTEGER");
            }

            if (oldVersion < 5) {
                db.execSQL("alter table " + TABLE_NAME + " add " + MediaStore.MediaColumns.DATE_ADDED + " INTEGER");
                db.execSQL("alter table " + TABLE_NAME + " add " + MediaStore.MediaColumns.DATE_MODIFIED + " INTEGER");
            }

            if (oldVersion < 4) {
                db.execSQL("alter table " + TABLE_NAME + " add " + MediaStore.MediaColumns.TITLE + " TEXT");
            }

            if (oldVersion < 3) {
                db.execSQL("alter table " + TABLE_NAME + " add " + MY_EXT_COLUMN + " TEXT");
            }

            if (oldVersion < 2) {
                db.execSQL("alter table " + TABLE_NAME + " add " + MediaStore.MediaColumns.VOLUME_NAME + " TEXT");
            }

            db.setTransactionSuccessful();
        } catch (Exception e) {
            // If any ALTER throws, the table is dropped and recreated empty with the current
            // schema. The transaction is still marked successful so that this reset is committed.
            db.execSQL("drop table if exists " + TABLE_NAME);
            onCreate(db);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public LockedMediaDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }
}
