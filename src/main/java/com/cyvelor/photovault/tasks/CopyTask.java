/*
 * Moves media into a hidden folder on a background thread. For each input entry it inserts a row
 * in the locked-media database, writes a copy named from that row (encrypted or plain, depending
 * on the destination's setting), then deletes the original. The entries are MediaStore ids or
 * plain file paths, chosen by fromMediaStore. After each handled item the listener gets a
 * (percent, entry) pair, and onPostExecute turns the result into exactly one of onError,
 * onFinished or onFileSkipped. The worker thread and the cancel callbacks share the cancel signal
 * field so that a running query can be aborted.
 */
package com.cyvelor.photovault.tasks;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.core.content.ContentResolverCompat;
import androidx.core.os.CancellationSignal;
import androidx.core.util.Pair;

import com.cyvelor.photovault.db.LockedMediaDb;
import com.cyvelor.photovault.model.MediaConstants;
import com.cyvelor.photovault.StorageUtils;
import com.cyvelor.photovault.AppPreferences;

import util.VersionUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.List;

/**
 * Copies media items into the hidden folder, reporting progress for each item.
 */
public class CopyTask extends AsyncTask<List<String>, Pair<Integer, String>, CopyTask.TaskResult> {
    /**
     * Held softly, so the task does not keep the listener alive; once it is cleared, no work
     * starts and no callbacks are made.
     */
    SoftReference<CopyTaskListener> callbackRef;
    /**
     * Volatile because the worker thread sets it for each query, while onCancelled reads and
     * cancels it from the main thread.
     */
    private volatile CancellationSignal cancelSignal;
    String destDir;
    boolean fromMediaStore;
    /**
     * Set on every per-item failure that lets the loop continue; it only reaches the listener
     * through onFinished when the loop runs to its end.
     */
    boolean hasError = false;
    String[] storageRoots;

    public CopyTask(CopyTaskListener callback, String hiddenDir, boolean fromMediaStore, String[] roots) {
        callbackRef = new SoftReference<>(callback);
        destDir = hiddenDir;
        this.fromMediaStore = fromMediaStore;
        // destDir is both the subfolder name under the hidden folder and the key for the
        // encryption preference.
        if (destDir == null) //set some default
            destDir = "default";
        storageRoots = roots;
    }

    @Override
    protected TaskResult doInBackground(List<String>... lists) {
        CopyTaskListener callback = callbackRef.get();
        // Without a listener there is no Context, so nothing is copied; an empty list instead runs
        // no loop and ends in onFinished(false).
        if(callback == null) return null;
        Context ctx = callback.getContext();

        List<String> paths = lists[0];
        int fileCount = paths.size();
        long sleepTime = 1000;

        if (fileCount > 0) {
            // Spreads a pause of about one second over the batch: 4 entries sleep 250 ms each,
            // while more than 1000 entries give 0 by integer division and the sleep is skipped.
            sleepTime = 1000 / fileCount;
        }

        for (int i = 0; i < fileCount; i++) {
            if (isCancelled()) {
                return null;
            }

            // Integer percent after this item, e.g. 3 entries give 33, 66 and 100.
            int progress = (i + 1) * 100 / fileCount;
            try {
                long fileId;
                long id;
                String filePath;
                String recordKey;
                InputStream copyInputStream;

                if (fromMediaStore) {
                    // The list holds MediaStore ids
                    fileId = Long.valueOf(paths.get(i));
                    String[] projection = !VersionUtils.isAtLeastQ()
                            ? MediaConstants.PROJECTION_LEGACY : MediaConstants.PROJECTION_FULL;
                    Uri uri = MediaStore.Files.getContentUri("external", fileId);
                    // A new signal for each item lets onCancelled abort the query that is
                    // currently running.
                    cancelSignal = new CancellationSignal();

                    Cursor cursor = ContentResolverCompat.query(
                        ctx.getContentResolver(), uri, projection,
                        null, null, null, cancelSignal
                    );

                    // A missing or empty row counts as an error and is skipped without a progress
                    // update.
                    if (cursor == null || !cursor.moveToFirst()) {
                        if (cursor != null) {
                            try {
                                cursor.close();
                            } catch (Throwable t) {
                            }
                        }
                        hasError = true;
                        continue;
                    }

                    ContentValues newVals = LockedMediaDb.buildValuesFromCursor(ctx, cursor);
                    // From Android Q on, the path is rebuilt from the row's values by resolvePath;
                    // earlier versions read the DATA column, which may be absent and then gives
                    // null.
                    if (VersionUtils.isAtLeastQ()) {
                        filePath = resolvePath(newVals);
                    } else {
                        int dataIdx = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                        filePath = dataIdx >= 0 ? cursor.getString(dataIdx) : null;
                    }

                    // The locked row gets its own _ID from the current time in milliseconds
                    // instead of the MediaStore id.
                    long newId = System.currentTimeMillis();
                    newVals.put(MediaStore.MediaColumns._ID, newId);
                    // Records whether the destination folder encrypts, using the same preference
                    // that picks the write path below.
                    newVals.put("is_encrypt", AppPreferences.isEncryptionEnabled(ctx, destDir) ? 1 : 0);
                    id = LockedMediaDb.getInstance(ctx).insertRow(newVals);

                    // Built after insertRow because the key uses the returned row id; it becomes
                    // the destination file name.
                    recordKey = LockedMediaDb.getInstance(ctx).buildRecordKeyFromCursor(cursor, id, AppPreferences.isEncryptionEnabled(ctx, destDir));

                    // Every value needed from the cursor has been read by now, so it is closed
                    // before the stream is opened.
                    try {
                        cursor.close();
                    } catch (Throwable t) {
                    }

                    try {
                        copyInputStream = ctx.getContentResolver().openInputStream(uri);
                    } catch (FileNotFoundException ex) {
                        // Both the new locked row and the MediaStore row are removed before
                        // rethrowing. The outer handler then counts the item as an error and
                        // publishes no progress for it.
                        LockedMediaDb.getInstance(ctx).deleteById(id);
                        try {
                            ctx.getContentResolver().delete(
                                MediaStore.Files.getContentUri("external"),
                                MediaStore.Files.FileColumns._ID + "=?",
                                new String[]{Long.toString(fileId)}
                            );
                        } catch (Throwable ignored) {}
                        throw ex;
                    }
                } else {
                    // The list holds plain file paths
                    filePath = paths.get(i);

                    ContentValues values = LockedMediaDb.buildValues(filePath);
                    id = LockedMediaDb.getInstance(ctx).insertRow(values);
                    recordKey = LockedMediaDb.getInstance(ctx).buildRecordKey(filePath, id, AppPreferences.isEncryptionEnabled(ctx, destDir));
                    copyInputStream = new FileInputStream(filePath);
                    // -1 marks "no MediaStore id"; fileId is only read when fromMediaStore is
                    // true.
                    fileId = -1L;
                }

                // The destination is the hidden folder under external storage plus "/" and
                // destDir, and it is created if needed before any write.
                String destDirPath = AppPreferences.getHiddenFolderPath(
                    Environment.getExternalStorageDirectory().getAbsolutePath()) + "/" + destDir;
                StorageUtils.ensureDir(new File(destDirPath), ctx);

                File destFile = new File(destDirPath, recordKey);
                boolean written = false;

                if (!AppPreferences.isEncryptionEnabled(ctx, destDir)) {
                    written = StorageUtils.copyStreamToFile(copyInputStream, destFile, ctx);
                } else {
                    try {
                        StorageUtils.encryptStreamToFile(copyInputStream, destFile);
                        written = true;
                    } catch (Exception ex) {
                        // The key is re-tagged so that the plain copy gets a different name from
                        // the encrypted one. The copy reads the source again from its start.
                        recordKey = LockedMediaDb.tagRecord(recordKey, false);
                        destFile = new File(destDirPath, recordKey);
                        try {
                            copyInputStream.close();
                        } catch (Throwable t) {
                        }
                        // Reopens the same source the first stream came from: the content uri for
                        // a MediaStore id, or the file path.
                        copyInputStream = fromMediaStore ? ctx.getContentResolver().openInputStream(
                            MediaStore.Files.getContentUri("external", fileId)) : new FileInputStream(filePath);
                        written = StorageUtils.copyStreamToFile(copyInputStream, destFile, ctx);
                    }
                }

                if (!written) {
                    // A failed write ends the run and reports this path as skipped; its locked
                    // row goes too.
                    LockedMediaDb.getInstance(ctx).deleteById(id);
                    // The error is null, so onPostExecute routes this result to
                    // onFileSkipped(filePath); later entries are not processed.
                    return new TaskResult(false, null, filePath);
                } else {
                    // Only before Android Q and only when a path is known; from Q on, the original
                    // is removed through MediaStore without this check.
                    if (!TextUtils.isEmpty(filePath) && !VersionUtils.isAtLeastQ()) {
                        // Keep the copy only if the original can be removed afterwards
                        boolean canDeleteOriginal = true;
                        if (StorageUtils.isOnSdCard(new File(filePath), ctx)
                            && !StorageUtils.hasSdPermission(ctx)) {
                            canDeleteOriginal = false;
                        }
                        if (canDeleteOriginal && !StorageUtils.isWritable(new File(filePath))) {
                            canDeleteOriginal = false;
                        }
                        if (!canDeleteOriginal) {
                            // Both the copy and its locked row are removed, so nothing stays in
                            // the vault while the original remains.
                            destFile.delete();
                            LockedMediaDb.getInstance(ctx).deleteRows(
                                "_id=?",
                                new String[]{Long.toString(id)}
                            );
                            return new TaskResult(false, null, filePath);
                        }
                    }
                    // Any exception from this delete reaches the catch clauses below:
                    // SecurityException by version, other runtime failures counted as errors with
                    // progress.
                    if (fromMediaStore) {
                        try {
                            ctx.getContentResolver().delete(
                                MediaStore.Files.getContentUri("external"),
                                MediaStore.Files.FileColumns._ID + "=?",
                                new String[]{Long.toString(fileId)}
                            );
                        } catch (Exception ex) {
                            throw ex;
                        }
                    } else {
                        // A file given by path is removed the same way once its copy is kept.
                        StorageUtils.deleteFile(new File(filePath), ctx);
                    }
                }
            } catch (FileNotFoundException e) {
                hasError = true;
                continue;
            } catch (SecurityException exception) {
                // From Android Q on, this ends the task and reaches onError. Earlier versions
                // count the item as an error and go on.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    return new TaskResult(false, exception, null);
                }
                hasError = true;
                // Unlike the FileNotFoundException case, these failures still publish progress,
                // with the raw input entry (id or path).
                publishProgress(new Pair<Integer, String>(progress, paths.get(i)));
                continue;
            } catch (RuntimeException e) {
                hasError = true;
                publishProgress(new Pair<Integer, String>(progress, paths.get(i)));
                continue;
            } catch (Exception e) {
                // Other failures are reported like a finished item
            } finally {
                // Runs on continue and return as well, so a finished item never leaves its signal
                // behind for onCancelled.
                cancelSignal = null;
            }

            // Reports the raw input entry, not the resolved filePath.
            publishProgress(new Pair<Integer, String>(progress, paths.get(i)));

            // A cancel during the pause is seen at the top of the next iteration.
            if (!isCancelled() && sleepTime > 0) {
                try { Thread.sleep(sleepTime); } catch (Throwable t) {}
            }
        }
        // A null result means the loop ran to the end, and onPostExecute turns it into
        // onFinished(hasError).
        return null;
    }

    /** Builds the absolute path of a media item from its MediaStore values. */
    String resolvePath(ContentValues values) {
        // Absent columns become null instead of failing, so older rows without these keys still
        // resolve.
        String relativePath = values.containsKey(MediaStore.MediaColumns.RELATIVE_PATH)
                ? values.getAsString(MediaStore.MediaColumns.RELATIVE_PATH) : null;
        String volumeName = values.containsKey(MediaStore.MediaColumns.VOLUME_NAME)
                ? values.getAsString(MediaStore.MediaColumns.VOLUME_NAME) : null;
        String displayName = values.containsKey(MediaStore.MediaColumns.DISPLAY_NAME)
                ? values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME) : null;
        String rootPath = null;
        if (storageRoots != null) {
            for (String root : storageRoots) {
                // Picks the first non-empty root whose path ends with the volume name, e.g. volume
                // "1234-ABCD" matches "/storage/1234-ABCD"; with no match it falls back to the
                // external storage directory.
                if (!TextUtils.isEmpty(root) && volumeName != null && root.endsWith(volumeName)) {
                    rootPath = root;
                    break;
                }
            }
        }
        if (TextUtils.isEmpty(rootPath))
            rootPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        StringBuilder result = new StringBuilder();
        // The relative path is appended as is, e.g. root "/storage/emulated/0", "DCIM/Camera/" and
        // "a.jpg" give "/storage/emulated/0/DCIM/Camera/a.jpg"; an empty path or "/" puts the name
        // right under the root.
        if (TextUtils.isEmpty(relativePath) || relativePath.equals("/"))
            result.append(rootPath).append("/");
        else result.append(rootPath).append("/").append(relativePath);
        // Without a display name the whole path is null, whatever the other columns hold.
        if (TextUtils.isEmpty(displayName))
            return null;
        result.append(displayName);
        return result.toString();
    }

    @Override
    protected void onCancelled(TaskResult result) {
        super.onCancelled(result);
        try {
            if(cancelSignal != null) {
                cancelSignal.cancel();
                cancelSignal = null;
            }
        } catch(Exception e1) {}
    }

    @Override
    protected void onPostExecute(TaskResult result) {
        CopyTaskListener callback = callbackRef.get();
        // Checks run in order: an error means onError, null means the loop completed and leads to
        // onFinished, otherwise an unsuccessful result leads to onFileSkipped. Every TaskResult
        // built in doInBackground has success false.
        if (result != null && callback != null && result.error != null){
            callback.onError(result.error);
        } else
        if (result == null && callback != null) {
            callback.onFinished(hasError);
        } else
        if (result != null && callback != null && !result.success) {
            callback.onFileSkipped(result.path);
        }
        super.onPostExecute(result);
    }

    @Override
    protected void onCancelled() {
        // Same cleanup as the overload taking a result, for the no-argument cancel callback.
        super.onCancelled();
        try {
            if(cancelSignal != null) {
                cancelSignal.cancel();
                cancelSignal = null;
            }
        } catch(Exception e1) {}
    }

    @Override
    protected void onProgressUpdate(Pair<Integer, String>... values) {
        super.onProgressUpdate(values);
        // Only the first pair is read; each publishProgress call here passes exactly one.
        Pair<Integer, String> value = values[0];
        CopyTaskListener callback = callbackRef.get();
        if (callback != null) {
            callback.onProgress(value.first, value.second);
        }
    }

    /**
     * Carries one of two early-exit outcomes: a SecurityException for onError, or the path of a
     * file that could not be stored or whose original could not be removed.
     */
    public static class TaskResult {
        SecurityException error;
        boolean success;
        String path;
        public TaskResult(boolean success, SecurityException exp, String path) {
            error = exp;
            this.success = success;
            this.path = path;
        }
        public SecurityException getError() {
            return error;
        }
        public boolean isSuccess() {
            return success;
        }
        public String getPath() {
            return path;
        }
    }

    /**
     * Receives all task callbacks on the main thread, except getContext, which doInBackground
     * calls on the worker thread.
     */
    public interface CopyTaskListener {
        void onFileSkipped(String name);
        void onProgress(int progress, String name);
        void onFinished(boolean hasError);
        void onError(SecurityException exp);
        Context getContext();
    }
}
