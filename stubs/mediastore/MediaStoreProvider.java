/*
 * Test stand-in for the device's media index: the system MediaStore provider that answers
 * content://media/... on a phone. On the JVM there is no such provider, so a test registers this
 * one with Robolectric.setupContentProvider(MediaStoreProvider.class, "media") and fills it with
 * index(...) for files it writes under Environment.getExternalStorageDirectory().
 *
 * It keeps one SQLite table "files" (in memory) with the MediaStore columns the app reads and
 * writes, serves content://media/<volume>/file[/id] and /images|video|audio/media[/id], deletes the
 * file behind a deleted row, opens the file behind a row and notifies observers of every change.
 * Not part of the app: it is compiled from the stubs/ source root for the tests only.
 */
package mediastore;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class MediaStoreProvider extends ContentProvider {
    private static final String TABLE = "files";
    private static final String[] TYPE_SEGMENTS = {"file", "images", "audio", "video"};
    private static final int[] TYPE_CODES = {-1,
            MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE,
            MediaStore.Files.FileColumns.MEDIA_TYPE_AUDIO,
            MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO};

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        // The table lives in memory, so each provider instance starts empty and keeps nothing
        // after it is gone, unlike the device's index.
        db = SQLiteDatabase.create(null);
        // Only these columns exist here: a projection or sort order that names another column,
        // such as _size, width or orientation, makes SQLite throw, while the device's index has
        // those columns.
        db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " _data TEXT, _display_name TEXT, title TEXT, mime_type TEXT,"
                + " media_type INTEGER DEFAULT 0, relative_path TEXT, volume_name TEXT,"
                + " bucket_id INTEGER, bucket_display_name TEXT, date_added INTEGER,"
                + " date_modified INTEGER, datetaken INTEGER, is_pending INTEGER DEFAULT 0,"
                + " artist TEXT, album TEXT, album_id INTEGER DEFAULT 0)");
        return true;
    }

    /** A test may call this to close the database when it is done with the provider. */
    @Override
    public void shutdown() {
        db.close();
    }

    /**
     * Indexes a file under external storage as the device's scanner would: media type from the
     * mime type, relative path and bucket from the file's folder, all three dates from
     * dateTakenMillis (the file's modification time is set to it too). Returns the Files URI.
     */
    public static Uri index(Context ctx, File file, String mime, long dateTakenMillis) {
        file.setLastModified(dateTakenMillis);
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        values.put(MediaStore.MediaColumns.MIME_TYPE, mime);
        values.put(MediaStore.MediaColumns.DATE_TAKEN, dateTakenMillis);
        values.put(MediaStore.MediaColumns.DATE_ADDED, dateTakenMillis / 1000);
        values.put(MediaStore.MediaColumns.DATE_MODIFIED, dateTakenMillis / 1000);
        Uri uri = ctx.getContentResolver().insert(MediaStore.Files.getContentUri("external"), values);
        return MediaStore.Files.getContentUri("external", ContentUris.parseId(uri));
    }

    /** The parts of a media URI: volume, media type (-1 = Files, all types), row id (-1 = none). */
    private static final class Target {
        String volume;
        int type = -1;
        long id = -1;
    }

    /** Parses <volume>/file[/id] and <volume>/{images,audio,video}/media[/id]; null otherwise. */
    private static Target parse(Uri uri) {
        List<String> seg = uri.getPathSegments();
        if (seg.size() < 2)
            return null;
        Target t = new Target();
        t.volume = seg.get(0);
        int next;
        if (seg.get(1).equals("file")) {
            next = 2;
        } else {
            int i = java.util.Arrays.asList(TYPE_SEGMENTS).indexOf(seg.get(1));
            if (i <= 0 || seg.size() < 3 || !seg.get(2).equals("media"))
                return null;
            t.type = TYPE_CODES[i];
            next = 3;
        }
        if (seg.size() > next + 1)
            return null;
        if (seg.size() == next + 1) {
            try {
                t.id = Long.parseLong(seg.get(next));
            } catch (NumberFormatException ex) {
                return null;
            }
        }
        return t;
    }

    /** Builds "(restrictions) AND (selection)" with the restriction values as parameters first. */
    private static String where(Target t, String selection, String[] selectionArgs, List<String> args) {
        StringBuilder sb = new StringBuilder("1");
        if (t.type >= 0) {
            sb.append(" AND media_type=?");
            args.add(Integer.toString(t.type));
        }
        if (t.id >= 0) {
            sb.append(" AND _id=?");
            args.add(Long.toString(t.id));
        }
        if (!t.volume.equals(MediaStore.VOLUME_EXTERNAL)) {
            sb.append(" AND volume_name=?");
            args.add(t.volume);
        }
        if (selection != null && !selection.trim().isEmpty())
            sb.append(" AND (").append(selection).append(")");
        if (selectionArgs != null)
            java.util.Collections.addAll(args, selectionArgs);
        return sb.toString();
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        Target t = parse(uri);
        if (t == null)
            return null;
        List<String> args = new ArrayList<>();
        String sql = where(t, selection, selectionArgs, args);
        // is_pending is stored but never filters rows here, so pending items come back like any
        // other; the device's provider leaves pending items out of queries by default.
        Cursor c = db.query(TABLE, projection, sql, args.toArray(new String[0]), null, null, sortOrder);
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public String getType(Uri uri) {
        Target t = parse(uri);
        // Collection URIs give null here, whereas the device's provider returns a directory
        // content type for them.
        if (t == null || t.id < 0)
            return null;
        try (Cursor c = query(uri, new String[] {"mime_type"}, null, null, null)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues initial) {
        Target t = parse(uri);
        if (t == null || t.id >= 0)
            return null;
        ContentValues v = new ContentValues(initial);
        String volume = t.volume.equals(MediaStore.VOLUME_EXTERNAL)
                ? MediaStore.VOLUME_EXTERNAL_PRIMARY : t.volume;
        String data = v.getAsString(MediaStore.MediaColumns.DATA);
        String name = v.getAsString(MediaStore.MediaColumns.DISPLAY_NAME);
        String mime = v.getAsString(MediaStore.MediaColumns.MIME_TYPE);
        if (data != null) {
            // Given a path (legacy storage or index()): volume, relative path and name follow from it.
            File file = new File(data);
            volume = volumeOf(getContext(), file);
            String root = rootOf(getContext(), volume).getAbsolutePath();
            String parent = file.getParent();
            String rel = parent.length() > root.length() ? parent.substring(root.length() + 1) + "/" : "/";
            v.put(MediaStore.MediaColumns.RELATIVE_PATH, rel);
            name = file.getName();
        } else {
            String rel = v.getAsString(MediaStore.MediaColumns.RELATIVE_PATH);
            if (rel == null || rel.isEmpty())
                rel = defaultFolder(t.type) + "/";
            if (!rel.endsWith("/"))
                rel += "/";
            if (name == null)
                name = Long.toString(System.currentTimeMillis());
            v.put(MediaStore.MediaColumns.RELATIVE_PATH, rel);
            File root = rootOf(getContext(), volume);
            data = (rel.equals("/") ? new File(root, name) : new File(new File(root, rel), name)).getAbsolutePath();
        }
        if (mime == null) {
            int dot = name.lastIndexOf('.');
            mime = dot < 0 ? null : MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(dot + 1).toLowerCase());
            v.put(MediaStore.MediaColumns.MIME_TYPE, mime);
        }
        // Names are stored as given even when another row or file already has the same path; the
        // device's provider adds a number to make the file name unique in its folder.
        v.put(MediaStore.MediaColumns.DATA, data);
        v.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        v.put(MediaStore.MediaColumns.VOLUME_NAME, volume);
        // On a typed URI, media_type comes from the URI whatever the mime type, so audio inserted
        // under images/media is stored as an image; the device's provider rejects a mime type that
        // does not fit the collection.
        if (!v.containsKey(MediaStore.Files.FileColumns.MEDIA_TYPE))
            v.put(MediaStore.Files.FileColumns.MEDIA_TYPE, t.type >= 0 ? t.type : typeOf(mime));
        if (v.getAsString(MediaStore.MediaColumns.TITLE) == null)
            v.put(MediaStore.MediaColumns.TITLE, name.lastIndexOf('.') > 0 ? name.substring(0, name.lastIndexOf('.')) : name);
        File parent = new File(data).getParentFile();
        v.put(MediaStore.MediaColumns.BUCKET_DISPLAY_NAME, parent.getName());
        v.put(MediaStore.MediaColumns.BUCKET_ID, parent.getAbsolutePath().toLowerCase().hashCode());
        long now = System.currentTimeMillis() / 1000;
        if (!v.containsKey(MediaStore.MediaColumns.DATE_ADDED))
            v.put(MediaStore.MediaColumns.DATE_ADDED, now);
        if (!v.containsKey(MediaStore.MediaColumns.DATE_MODIFIED))
            v.put(MediaStore.MediaColumns.DATE_MODIFIED, now);
        if (!v.containsKey(MediaStore.MediaColumns.DATE_TAKEN))
            v.put(MediaStore.MediaColumns.DATE_TAKEN, v.getAsLong(MediaStore.MediaColumns.DATE_MODIFIED) * 1000);
        long id = db.insert(TABLE, null, v);
        if (id < 0)
            return null;
        notifyChanged(itemUris("_id=?", new String[] {Long.toString(id)}));
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        Target t = parse(uri);
        if (t == null)
            return 0;
        List<String> args = new ArrayList<>();
        String sql = where(t, selection, selectionArgs, args);
        String[] whereArgs = args.toArray(new String[0]);
        Set<Uri> changed = itemUris(sql, whereArgs);
        // Only the row changes: a new display name or relative path moves no file and leaves _data
        // as it was, whereas the device's provider renames the file to match.
        int count = db.update(TABLE, values, sql, whereArgs);
        notifyChanged(changed);
        return count;
    }

    /** Deletes the matching rows and, as the device's index does, the file behind each. */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        Target t = parse(uri);
        if (t == null)
            return 0;
        List<String> args = new ArrayList<>();
        String sql = where(t, selection, selectionArgs, args);
        String[] whereArgs = args.toArray(new String[0]);
        Set<Uri> changed = itemUris(sql, whereArgs);
        try (Cursor c = db.query(TABLE, new String[] {"_data"}, sql, whereArgs, null, null, null)) {
            while (c.moveToNext())
                if (c.getString(0) != null)
                    new File(c.getString(0)).delete();
        }
        int count = db.delete(TABLE, sql, whereArgs);
        notifyChanged(changed);
        return count;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        Target t = parse(uri);
        if (t == null || t.id < 0)
            throw new FileNotFoundException("No item at " + uri);
        String data = null;
        try (Cursor c = query(uri, new String[] {"_data"}, null, null, null)) {
            if (c.moveToFirst())
                data = c.getString(0);
        }
        if (data == null)
            throw new FileNotFoundException("No item at " + uri);
        File file = new File(data);
        if (mode.contains("w"))
            file.getParentFile().mkdirs();
        // Writing through this descriptor changes no column; the device's provider scans the file
        // again when a descriptor opened for writing is closed.
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
    }

    /** The Files and typed item URIs of the matching rows, under "external" and their own volume. */
    private Set<Uri> itemUris(String sql, String[] args) {
        Set<Uri> uris = new LinkedHashSet<>();
        try (Cursor c = db.query(TABLE, new String[] {"_id", "media_type", "volume_name"}, sql, args,
                null, null, null)) {
            while (c.moveToNext()) {
                for (String vol : new String[] {MediaStore.VOLUME_EXTERNAL, c.getString(2)}) {
                    if (vol == null)
                        continue;
                    uris.add(MediaStore.Files.getContentUri(vol, c.getLong(0)));
                    for (int i = 1; i < TYPE_CODES.length; i++)
                        if (TYPE_CODES[i] == c.getInt(1))
                            uris.add(Uri.parse("content://media/" + vol + "/" + TYPE_SEGMENTS[i] + "/media/" + c.getLong(0)));
                }
            }
        }
        return uris;
    }

    private void notifyChanged(Set<Uri> uris) {
        for (Uri u : uris)
            getContext().getContentResolver().notifyChange(u, null);
    }

    /** Media type from a mime type: 1 image, 2 audio, 3 video, 6 document, else 0. */
    private static int typeOf(String mime) {
        if (mime == null)
            return MediaStore.Files.FileColumns.MEDIA_TYPE_NONE;
        if (mime.startsWith("image/"))
            return MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE;
        if (mime.startsWith("audio/"))
            return MediaStore.Files.FileColumns.MEDIA_TYPE_AUDIO;
        if (mime.startsWith("video/"))
            return MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO;
        if (mime.startsWith("text/") || mime.matches("application/(pdf|rtf|msword|vnd\\.ms-.*"
                + "|vnd\\.openxmlformats-officedocument\\..*|vnd\\.oasis\\.opendocument\\..*)"))
            return MediaStore.Files.FileColumns.MEDIA_TYPE_DOCUMENT;
        return MediaStore.Files.FileColumns.MEDIA_TYPE_NONE;
    }

    /** The folder the device puts an item in when the insert names none. */
    private static String defaultFolder(int type) {
        switch (type) {
            case MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE: return Environment.DIRECTORY_PICTURES;
            case MediaStore.Files.FileColumns.MEDIA_TYPE_AUDIO: return Environment.DIRECTORY_MUSIC;
            case MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO: return Environment.DIRECTORY_MOVIES;
            default: return Environment.DIRECTORY_DOWNLOADS;
        }
    }

    /** Root folder of a volume: a mounted StorageVolume of that name, else primary external storage. */
    private static File rootOf(Context ctx, String volume) {
        for (StorageVolume sv : ctx.getSystemService(StorageManager.class).getStorageVolumes())
            if (!sv.isPrimary() && volume.equals(sv.getMediaStoreVolumeName()) && sv.getDirectory() != null)
                return sv.getDirectory();
        return Environment.getExternalStorageDirectory();
    }

    /** Volume name of a file: the non-primary StorageVolume holding it, else external_primary. */
    private static String volumeOf(Context ctx, File file) {
        for (StorageVolume sv : ctx.getSystemService(StorageManager.class).getStorageVolumes())
            if (!sv.isPrimary() && sv.getDirectory() != null
                    && file.getAbsolutePath().startsWith(sv.getDirectory().getAbsolutePath() + "/"))
                return sv.getMediaStoreVolumeName();
        return MediaStore.VOLUME_EXTERNAL_PRIMARY;
    }
}
