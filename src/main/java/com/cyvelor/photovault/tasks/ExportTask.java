/*
 * Runs a batch of vault files through one of three operations on a background thread: permanent
 * delete, move into a trash folder, or export back into shared storage. doInBackground walks the
 * path list in order, loads each file's database record, and dispatches on the operation string. A
 * step that returns an ExportResult stops the batch, and that result reaches the callback through
 * onPostExecute; a null result means the loop carries on. Progress goes out once per handled item
 * through publishProgress and onProgressUpdate. The callback is held only softly, so updates are
 * dropped once it has been cleared, and a cleared callback at the start means no file is touched.
 */
package com.cyvelor.photovault.tasks;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.annotation.NonNull;
import androidx.core.util.Pair;

import com.cyvelor.photovault.AppPreferences;
import com.cyvelor.photovault.MediaUtils;
import com.cyvelor.photovault.StorageUtils;
import com.cyvelor.photovault.db.LockedMediaDb;

import util.VersionUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.SoftReference;
import java.util.List;
import java.util.Set;

/**
 * The single List<String> argument holds source paths; each progress pair carries a percentage and
 * a file name.
 */
public class ExportTask extends AsyncTask<List<String>, Pair<Integer /*progress*/, String /*file*/>, ExportTask.ExportResult> {
    /**
     * getContext is read once at the start of doInBackground, on the worker thread; onProgress and
     * onResult are invoked from the AsyncTask main-thread hooks.
     */
    public static interface Callback {
        public Context getContext();
        public void onProgress(int progress, String fileName);
        public void onResult(ExportResult result);
    }
    /**
     * Says why a batch stopped early; path names the file involved or is null, and error is set
     * only for a SecurityException caught in doInBackground.
     */
    public static class ExportResult {
        SecurityException error;
        ErrorType errorType;
        String path;
        public enum ErrorType {
            NO_SD_CARD_PERMISSION,
            PHONE_STORAGE_NOT_AVAILABLE
        }
        public ExportResult(ErrorType errorType, SecurityException error, String path) {
            this.error = error;
            this.errorType = errorType;
            this.path = path;
        }
        public SecurityException getError() {
            return error;
        }
        public ErrorType getErrorType() {
            return errorType;
        }
        public String getPath() {
            return path;
        }
    }

    SoftReference<Callback> callbackRef;
    /**
     * Chooses the step for every file; any value other than the two trash strings, including null,
     * means export.
     */
    String operation;
    /**
     * Read only on the pre-Q export path, where it picks writing a new copy over moving the file;
     * the source is deleted at the end in both cases.
     */
    boolean copy;
    public ExportTask(Callback callback, @NonNull String operation, boolean copy) {
        callbackRef = new SoftReference<Callback>(callback);
        this.operation = operation;
        this.copy = copy;
    }

    /**
     * Copies until end of stream. A cancelled task stops the copy with an IOException, so the
     * truncated output never counts as exported. Both streams are closed either way.
     */
    void copyStream(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[4096];
        try {
            int len = in.read(buf);
            while (len > 0 && !isCancelled()) {
                out.write(buf, 0, len);
                len = in.read(buf);
            }
            if (isCancelled())
                throw new IOException("export cancelled");
        } finally {
            in.close();
            out.close();
        }
    }

    @Override
    protected ExportResult doInBackground(List<String>... lists) {
        Callback callback = callbackRef.get();
        // Without a callback there is no context, so nothing is processed and onPostExecute
        // receives null.
        if (callback == null) return null;
        Context context = callback.getContext();
        List<String> paths = lists[0];
        int total = paths.size();
        // Spreads about one second of pauses over the batch: 4 files sleep 250 ms each, while more
        // than 1000 files give 0 and no pause at all.
        long interval = total > 0 ? 1000 / total : 1000;
        for (int index = 0; index < total; index ++) {
            if (isCancelled()) {
                return null;
            }
            // Percentage after this item, rounded down: index 0 of 3 gives 33, and the last item
            // gives 100.
            int progress = (index + 1) * 100 / total;
            String path = paths.get(index);
            String name = MediaUtils.getFileNameFromPath(path);
            // The record is looked up before dispatch and handed to whichever operation runs.
            LockedMediaDb.LockedMedia media = LockedMediaDb.getInstance(context).toMedia(path, true);
            try {
                // Each operation step returns non-null only to end the whole batch with that
                // result.
                if (operation != null && operation.equals("deletetrash82LSAFYD")) {
                    ExportResult result = deleteFile(context, path, media);
                    if (result != null) return result;
                } else if (operation != null && operation.equals("movetotrash82LSAFYD")) {
                    ExportResult result = moveToTrash(context, path, media);
                    if (result != null) return result;
                } else {
                    ExportResult result = saveFile(context, path, media);
                    if (result != null) return result;
                }
            } catch (FileNotFoundException error) {
                continue;
            } catch (SecurityException error) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    return new ExportResult(ExportResult.ErrorType.PHONE_STORAGE_NOT_AVAILABLE, error, null);
                } else {
                    publishProgress(new Pair<>(progress, name));
                    continue;
                }
            } catch (RuntimeException error) {
                publishProgress(new Pair<>(progress, name));
                continue;
            } catch (IOException error) {
                continue;
            }
            // Only items that completed normally reach the pause; an interrupt during the sleep is
            // swallowed.
            publishProgress(new Pair<>(progress, name));
            if (interval > 0) {
                try {
                    Thread.sleep(interval);
                } catch (Throwable error) {}
            }
        }
        // Null here means the whole list was processed without a stopping result.
        return null;
    }

    /**
     * From Q the record's path goes into RELATIVE_PATH, which MediaStore reads as relative to the
     * volume; before Q it goes into DATA along with the three timestamps. A null mime type, name
     * or title is left out rather than stored.
     */
    void fillValues(ContentValues values, LockedMediaDb.LockedMedia media) {
        if (VersionUtils.isAtLeastQ()) {
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, media.getPath());
        } else {
            values.put(MediaStore.MediaColumns.DATA, media.getPath());
            values.put(MediaStore.MediaColumns.DATE_TAKEN, media.getDateTaken());
            values.put(MediaStore.MediaColumns.DATE_ADDED, media.getDateAdded());
            values.put(MediaStore.MediaColumns.DATE_MODIFIED, media.getDateModified());
        }
        if (media.getMimeType() != null)
            values.put(MediaStore.MediaColumns.MIME_TYPE, media.getMimeType());
        if (media.getName() != null)
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, media.getName());
        if (media.getTitle() != null)
            values.put(MediaStore.MediaColumns.TITLE, media.getTitle());
    }

    /**
     * Maps a MediaStore media type to that collection on the given volume; any other type lands in
     * the generic Files collection.
     */
    Uri getContentUriForType(int type, String volumeName) {
        switch (type) {
            case MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE:
                return MediaStore.Images.Media.getContentUri(volumeName);
            case MediaStore.Files.FileColumns.MEDIA_TYPE_AUDIO:
                return MediaStore.Audio.Media.getContentUri(volumeName);
            case MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO:
                return MediaStore.Video.Media.getContentUri(volumeName);
            default:
                return MediaStore.Files.getContentUri(volumeName);
        }
    }

    /**
     * Probes MediaStore for an item with the same display name in the same relative path and,
     * while one exists, tries numbered names built from the original: "photo.jpg" becomes
     * "photo(1).jpg", then "photo(2).jpg". A trailing "(n)" before the extension is removed first
     * so numbers do not stack. A name without a usable extension, such as "notes" or ".nomedia",
     * just gets the suffix appended. Any exception returns the original name unchanged.
     */
    String findUniqueName(ContentResolver resolver, Uri resUri, String fileName, String path) {
        int count = 0;
        String name = fileName;
        Cursor cursor = null;
        try {
            do {
                // The cursor from the previous probe is closed before the next query replaces it.
                if (cursor != null)
                    try {
                        cursor.close();
                    } catch (Throwable error) {}
                if (count != 0) {
                    String body = fileName;
                    String ext = "";
                    int dotIndex = fileName.lastIndexOf('.');
                    if (dotIndex > 0 && dotIndex < fileName.length() - 1) {
                        body = fileName.substring(0, dotIndex);
                        ext = fileName.substring(dotIndex);
                        if (body.lastIndexOf('(') > 0 && body.endsWith(")")) {
                            body = body.substring(0, body.lastIndexOf('('));
                        }
                    }
                    name = body + "(" + count + ")" + ext;
                }
                // Incremented before the query, so the first probe uses the plain name and the
                // second uses (1).
                count ++;
                cursor = resolver.query(resUri,
                        new String[] {MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.RELATIVE_PATH},
                        MediaStore.MediaColumns.DISPLAY_NAME + "=? AND " + MediaStore.MediaColumns.RELATIVE_PATH + "=?",
                        new String[] {name, path}, null);
            } while (cursor != null && cursor.moveToFirst());
        } catch(Exception error) {
            return fileName;
        }
        // The loop ends with a cursor that found no row or with null; close that last one.
        if (cursor != null)
            try {
                cursor.close();
            } catch (Throwable error) {}
        return name;
    }

    /**
     * Removes the file, then its database row; a failed delete stops the batch and leaves the row
     * in place.
     */
    ExportResult deleteFile(Context context, String srcPath, LockedMediaDb.LockedMedia media) {
        File src = new File(srcPath);
        if (!StorageUtils.deleteFile(src, context))
            return new ExportResult(ExportResult.ErrorType.PHONE_STORAGE_NOT_AVAILABLE, null, srcPath);
        LockedMediaDb.getInstance(context).deleteById(media.getId());
        return null;
    }

    /**
     * Moves the file, keeping its name, into a trash folder under the hidden folder on primary
     * external storage; the database record is not changed. A failed move stops the batch, and
     * after a move the source path is deleted as well.
     */
    ExportResult moveToTrash(Context context, String srcPath, LockedMediaDb.LockedMedia media) {
        String name = MediaUtils.getFileNameFromPath(srcPath);
        String root = AppPreferences.getHiddenFolderPath(Environment.getExternalStorageDirectory().getAbsolutePath());
        String trashFolder = root + "/trash82LSAFYD";
        StorageUtils.ensureDir(new File(trashFolder), context);
        File dst = new File(trashFolder, name);
        if (!StorageUtils.moveFile(new File(srcPath), dst, context)) {
            return new ExportResult(ExportResult.ErrorType.PHONE_STORAGE_NOT_AVAILABLE, null, srcPath);
        }
        StorageUtils.deleteFile(new File(srcPath), context);
        return null;
    }

    /**
     * Exports one vault file into shared storage: from Q through MediaStore as a pending item,
     * below Q by writing or moving it to a file path and then registering it. Files carrying the
     * encrypted marker are decrypted on the way. On success the database row and the source file
     * are both removed; an early ExportResult leaves both in place.
     */
    ExportResult saveFile(Context context, String srcPath, LockedMediaDb.LockedMedia media) throws IOException, RuntimeException {
        String name = MediaUtils.getFileNameFromPath(srcPath);
        ContentResolver resolver = context.getContentResolver();
        ContentValues values = new ContentValues();
        // Defaults to the primary external volume; from Q the record's own volume replaces it when
        // that volume is among the current external volumes.
        Uri resUri = getContentUriForType(media.getMediaType(), MediaStore.VOLUME_EXTERNAL);
        if (VersionUtils.isAtLeastQ()) {
            Set<String> volumes = MediaStore.getExternalVolumeNames(context);
            if (volumes != null && volumes.size() >= 1 &&
                    !MediaUtils.isBlankOrMasterCode(media.getVolumeName())) {
                for (String volume: volumes) {
                    if (media.getVolumeName().equals(volume)) {
                        resUri = getContentUriForType(media.getMediaType(), volume);
                        break;
                    }
                }
            }
            // The record's name is swapped for one not yet taken in the target folder before it is
            // written into the values.
            media.setName(findUniqueName(resolver, resUri, media.getName(), media.getPath()));
            fillValues(values, media);
            // Inserting as pending keeps the item hidden from other apps until the flag is cleared
            // after the copy.
            values.put(MediaStore.MediaColumns.IS_PENDING, 1);
            Uri uri = resolver.insert(resUri, values);
            try {
                OutputStream out = resolver.openOutputStream(uri);
                FileInputStream in = new FileInputStream(new File(srcPath));
                // Files whose name carries the encrypted marker are decrypted while copying. If
                // decryption throws, a plain copy follows on fresh streams, from the start.
                if (LockedMediaDb.hasEncryptedMarker(new File(srcPath).getName())) {
                    try {
                        StorageUtils.decryptStream(in, out);
                    } catch (Exception error) {
                        in.close();
                        out.close();
                        // The "wt" mode truncates whatever the failed decrypt already wrote, so
                        // the plain copy starts from an empty file.
                        copyStream(new FileInputStream(new File(srcPath)), resolver.openOutputStream(uri, "wt"));
                    }
                } else {
                    copyStream(in, out);
                }
                values.clear();
                values.put(MediaStore.MediaColumns.IS_PENDING, 0);
                // An update that touches no row counts as a write failure, so the catch below
                // deletes the item.
                if (resolver.update(uri, values, null, null) <= 0)
                    throw new IOException("error writing file");
            } catch (IOException | RuntimeException error) {
                // The pending item is removed, so no partial file stays behind.
                resolver.delete(uri, null, null);
                throw error;
            }
        } else {
            // Targets on the SD card need its permission; without it the batch stops with
            // NO_SD_CARD_PERMISSION.
            if (StorageUtils.isOnSdCard(new File(media.getPath()), context)) {
                if (!StorageUtils.hasSdPermission(context))
                    return new ExportResult(ExportResult.ErrorType.NO_SD_CARD_PERMISSION, null, media.getPath());
            } else if (!StorageUtils.isWritable(new File(media.getPath()))) {
                // For an unwritable target, fixWritablePath is given the record and name before
                // its path is read again below.
                LockedMediaDb.getInstance(context).fixWritablePath(media, name);
            }
            // From here the unique file is the target; its name and path are copied into the
            // record so DATA and DISPLAY_NAME match the real file.
            File file = StorageUtils.createUniqueFile(new File(media.getPath()));
            media.setName(file.getName());
            media.setPath(file.getAbsolutePath());
            fillValues(values, media);
            if (!StorageUtils.prepareFile(file, context))
                return new ExportResult(ExportResult.ErrorType.PHONE_STORAGE_NOT_AVAILABLE, null, file.getAbsolutePath());
            // copy writes a fresh file and leaves the source for the shared cleanup; otherwise the
            // source is moved, with encrypted files going through moveEncryptedFile.
            if (copy) {
                File dst = new File(media.getPath());
                dst.getParentFile().mkdirs();
                FileOutputStream out = new FileOutputStream(dst);
                FileInputStream in = new FileInputStream(new File(srcPath));
                if (LockedMediaDb.hasEncryptedMarker(new File(srcPath).getName())) {
                    try {
                        StorageUtils.decryptStream(in, out);
                    } catch (Exception error) {
                        in.close();
                        out.close();
                        copyStream(new FileInputStream(new File(srcPath)), new FileOutputStream(dst));
                    }
                } else {
                    copyStream(in, out);
                }
            } else {
                if (LockedMediaDb.hasEncryptedMarker(new File(srcPath).getName())) {
                    if (!StorageUtils.moveEncryptedFile(new File(srcPath), file, context))
                        return new ExportResult(ExportResult.ErrorType.PHONE_STORAGE_NOT_AVAILABLE, null, file.getAbsolutePath());
                } else {
                    if (!StorageUtils.moveFile(new File(srcPath), file, context))
                        return new ExportResult(ExportResult.ErrorType.PHONE_STORAGE_NOT_AVAILABLE, null, file.getAbsolutePath());
                }
            }
            // Registers the finished file with MediaStore; the returned Uri is not used.
            resolver.insert(resUri, values);
        }
        LockedMediaDb.getInstance(context).deleteById(media.getId());
        StorageUtils.deleteFile(new File(srcPath), context);
        return null;
    }

    /**
     * AsyncTask calls this only for a task that was not cancelled; it forwards null for a
     * completed batch or the result that stopped it.
     */
    @Override
    protected void onPostExecute(ExportResult result) {
        Callback callback = callbackRef.get();
        if (callback != null)
            callback.onResult(result);
        super.onPostExecute(result);
    }

    @Override
    protected void onProgressUpdate(Pair<Integer, String>... data) {
        super.onProgressUpdate(data);
        // Each publishProgress call sends one pair, so only the first element is read.
        Pair<Integer, String> pair = data[0];
        Callback callback = callbackRef.get();
        if (callback != null)
            callback.onProgress(pair.first, pair.second);
    }
}
