/*
 * Static helpers around MediaStore and vault files. They turn paths and cursor rows into names,
 * content URIs and existence checks. They also start an external video player for a MediaStore URI
 * or a vault file. When no app can play the video, a message is shown through BaseActivity instead
 * of throwing.
 */
package com.cyvelor.photovault;

import android.content.ActivityNotFoundException;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * Helpers for media rows, vault record fields and video playback.
 */
public class MediaUtils {

    /**
     * The last path segment, or null when the path is null or ends with a separator.
     */
    public static String getFileNameFromPath(String path) {
        if (path == null)
            return null;
        // "/a/b/c.jpg" gives "c.jpg". "c.jpg" gives itself, since lastIndexOf returns -1 and +1
        // makes 0. "/a/b/" leaves an empty name and returns null.
        String name = path.substring(path.lastIndexOf('/') + 1);
        return name.isEmpty() ? null : name;
    }

    /**
     * True for an empty field or for the placeholder the record keys hold for a missing one.
     */
    public static boolean isBlankOrMasterCode(String value) {
        // TextUtils.isEmpty covers both null and "". The marker is compared exactly, case
        // included.
        return TextUtils.isEmpty(value) || "ASDF09LS".equals(value);
    }

    /**
     * The MediaStore Files URI of a row; the Files table holds images, videos, audio and the rest.
     */
    public static Uri getMediaUri(long id) {
        // "external" names the primary external volume.
        return MediaStore.Files.getContentUri("external", id);
    }

    /**
     * URI of the row the cursor points at: an Audio URI for the audio list (its rows have the
     * ARTIST column), a Files URI otherwise.
     */
    public static Uri getMediaUriFromCursor(Cursor cursor) {
        int index = cursor.getColumnIndex(MediaStore.MediaColumns._ID);
        // Without an _ID column no row URI can be built, so the result is null.
        if (index < 0)
            return null;
        long id = cursor.getLong(index);
        if (cursor.getColumnIndex(MediaStore.Audio.AudioColumns.ARTIST) >= 0)
            return ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id);
        return getMediaUri(id);
    }

    /**
     * Whether the row's file is still there. Only rows with a DATA column can be checked; a row
     * without one (Q and later) counts as present.
     */
    public static boolean fileExistsInCursor(Cursor cursor) {
        // A cursor that is not positioned on a row has nothing to check, so it counts as missing.
        if (cursor == null || cursor.isClosed() || cursor.isBeforeFirst() || cursor.isAfterLast())
            return false;
        int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
        if (index < 0)
            return true;
        String path = cursor.getString(index);
        // An empty DATA value counts as missing.
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    /**
     * Plays a MediaStore video in an external player.
     */
    public static void playVideo(BaseActivity activity, Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "video/*");
        // Lets the chosen player read the content URI without storage access of its own.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            activity.showMessage(R.string.no_apps_to_handle);
        }
    }

    /**
     * Plays a vault file through a chooser. The file is handed out as a FileProvider URI; its
     * name is a record key without a usable extension, so the type is given.
     */
    public static void playVideoWithChooser(BaseActivity activity, String path) {
        // The authority is the package name, so it must match the provider's authority in the
        // manifest. The path must also lie under one of the provider's configured roots, or
        // getUriForFile throws before the try.
        Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName(), new File(path));
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "video/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.open_with)));
        } catch (ActivityNotFoundException ex) {
            activity.showMessage(R.string.no_apps_to_handle);
        }
    }
}
