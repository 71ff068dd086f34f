/*
 * Finds the device's storage roots, tells which belong to removable volumes, and checks whether
 * the stored SD card tree grant covers a path. It also moves, copies, deletes and renames vault
 * files, encrypting and decrypting them on the way. getStoragePaths feeds getSdCardPaths and
 * isOnSdCard, while getAccessState reads the tree URI kept in AppPreferences. moveFile falls back
 * on copyStreamToFile, and the header encryptStreamToFile writes is read back by decryptStream,
 * which both decryptFile and moveEncryptedFile go through. shareFiles hands finished files to
 * other apps as content URIs.
 */
package com.cyvelor.photovault;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.UriPermission;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.provider.DocumentsContract;
import android.text.TextUtils;

import androidx.core.content.FileProvider;
import androidx.core.util.Pair;

import com.cyvelor.photovault.tasks.StreamUtils;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import util.MimeUtils;

/**
 * Storage roots, file operations on the vault, and the cipher of the "encryption" protection
 * mode. An encrypted file is a 16-byte random IV followed by the content in AES/CTR.
 */
public class StorageUtils {
    /**
     * CTR with no padding makes the ciphertext exactly as long as the plaintext, so an encrypted
     * file is IV_LENGTH bytes longer than its content.
     */
    private static final String CIPHER = "AES/CTR/NoPadding";
    private static final int IV_LENGTH = 16;
    private static final String KEY_SEED = "com.cyvelor.photovault.file";

    /**
     * Mounted storage roots, the primary external storage first. Other volumes come from the
     * StorageManager on R and later, and from the app's external files dirs before that.
     */
    public static String[] getStoragePaths(Context context) {
        List<String> paths = new ArrayList<>();
        // Always added first, which getSdCardPaths relies on when it drops element 0.
        paths.add(Environment.getExternalStorageDirectory().getAbsolutePath());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            StorageManager manager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
            if (manager != null) {
                // The primary volume is listed here as well; addPath drops the repeat.
                for (StorageVolume volume : manager.getStorageVolumes()) {
                    File dir = volume.getDirectory();
                    // A volume with no directory, or one that is not mounted, is skipped.
                    if (dir != null && Environment.MEDIA_MOUNTED.equals(volume.getState()))
                        addPath(paths, dir.getAbsolutePath());
                }
            }
        } else {
            // Each dir looks like "<root>/Android/data/<package>/files"; null for a volume that is
            // not mounted.
            for (File dir : context.getExternalFilesDirs(null)) {
                if (dir == null)
                    continue;
                String path = dir.getAbsolutePath();
                // index > 0 needs a non-empty root before the marker. Example:
                // "/storage/1234-ABCD/Android/data/<package>/files" gives "/storage/1234-ABCD".
                int index = path.indexOf("/Android/data/");
                if (index > 0)
                    addPath(paths, path.substring(0, index));
            }
        }
        return paths.toArray(new String[0]);
    }

    /**
     * Keeps first-seen order and drops repeats, so the primary root stays at index 0.
     */
    private static void addPath(List<String> paths, String path) {
        if (!paths.contains(path))
            paths.add(path);
    }

    /**
     * Every root except the primary one.
     */
    public static String[] getSdCardPaths(Context context) {
        String[] paths = getStoragePaths(context);
        // getStoragePaths always holds the primary root, so the length is never negative; with
        // only one root the result is empty.
        String[] result = new String[paths.length - 1];
        System.arraycopy(paths, 1, result, 0, result.length);
        return result;
    }

    public static boolean isOnSdCard(File file, Context context) {
        String path = file.getAbsolutePath();
        for (String root : getSdCardPaths(context)) {
            // Matching on root + "/" keeps a root such as "/storage/AB" from claiming
            // "/storage/ABC/x".
            if (path.equals(root) || path.startsWith(root + "/"))
                return true;
        }
        return false;
    }

    /**
     * True when the SD card tree stored by AppPreferences.setSdPermissionUri still holds a
     * persisted write grant.
     */
    public static boolean hasSdPermission(Context context) {
        String uri = AppPreferences.getSdPermissionUri(context);
        if (TextUtils.isEmpty(uri))
            return false;
        for (UriPermission permission : context.getContentResolver().getPersistedUriPermissions()) {
            // Needs both a write grant and an exact string match of the stored URI; a read-only
            // grant on the same tree gives false.
            if (permission.isWritePermission() && uri.equals(permission.getUri().toString()))
                return true;
        }
        return false;
    }

    /**
     * 1 when write access to the volume holding path has been granted, 0 otherwise. A tree URI of
     * a volume root has a document id such as "1234-ABCD:", whose first part names the volume's
     * folder under /storage.
     */
    public static int getAccessState(String path, Context context) {
        if (!hasSdPermission(context))
            return 0;
        String volumeId = DocumentsContract.getTreeDocumentId(Uri.parse(AppPreferences.getSdPermissionUri(context)));
        // Example: id "1234-ABCD:" gives "1234-ABCD". The path "/storage/1234-ABCD" becomes
        // "/storage/1234-ABCD/", which contains "/1234-ABCD/", so the result is 1. The appended
        // slash lets the root itself match, and the slashes on both sides stop a partial name from
        // matching.
        int colon = volumeId.indexOf(':');
        if (colon >= 0)
            volumeId = volumeId.substring(0, colon);
        return (path + "/").contains("/" + volumeId + "/") ? 1 : 0;
    }

    public static void ensureDir(File dir, Context context) {
        if (!dir.isDirectory())
            dir.mkdirs();
    }

    /**
     * Whether the file, or for a file not yet there its nearest existing parent, can be written.
     */
    public static boolean isWritable(File file) {
        File f = file.getAbsoluteFile();
        // Example: for /sdcard/a/b/c.jpg where only /sdcard/a exists, the loop stops at /sdcard/a
        // and that folder's write flag decides. It reaches null only when no ancestor exists.
        while (f != null && !f.exists())
            f = f.getParentFile();
        return f != null && f.canWrite();
    }

    /**
     * Makes the parent directories and tells whether the file can then be written.
     */
    public static boolean prepareFile(File file, Context context) {
        File parent = file.getAbsoluteFile().getParentFile();
        // The result of mkdirs is not checked; isWritable then reports on the nearest folder that
        // does exist.
        if (parent != null && !parent.isDirectory())
            parent.mkdirs();
        return isWritable(file);
    }

    /**
     * The file itself when it does not exist yet, otherwise the first free "name(1).ext" style
     * name in the same folder.
     */
    public static File createUniqueFile(File file) {
        if (!file.exists())
            return file;
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        // dot > 0 means a name starting with a dot, such as ".nomedia", has no extension and
        // becomes ".nomedia(1)". "photo.jpg" becomes "photo(1).jpg", or "photo(2).jpg" if that is
        // taken too.
        String base = dot > 0 ? name.substring(0, dot) : name;
        String ext = dot > 0 ? name.substring(dot) : "";
        File parent = file.getParentFile();
        for (int i = 1; ; i++) {
            File candidate = new File(parent, base + "(" + i + ")" + ext);
            if (!candidate.exists())
                return candidate;
        }
    }

    /**
     * Deletes a file, or a directory with everything in it. True when nothing is left.
     */
    public static boolean deleteFile(File file, Context context) {
        // listFiles gives null for a plain file, so the recursion stops at files. A directory is
        // emptied first because File.delete fails on a non-empty one.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children)
                deleteFile(child, context);
        }
        file.delete();
        // Checks existence rather than the return of delete, so a file that was already gone also
        // counts as success.
        return !file.exists();
    }

    /**
     * Deletes what dir holds (the entries the filter accepts, or all when it is null) and keeps
     * dir itself.
     */
    public static void clearDirectory(Context context, String dir, FileFilter filter) {
        File[] children = new File(dir).listFiles(filter);
        // Null when dir is missing or is not a directory; nothing is deleted then.
        if (children == null)
            return;
        for (File child : children)
            deleteFile(child, context);
    }

    /**
     * Moves the files found anywhere inside the directory at path (those the filter accepts, or
     * all when it is null) up into its parent, so the caller can delete the directory without
     * losing them.
     */
    public static void handleNestedFolder(Context context, String path, FileFilter filter) {
        File dir = new File(path);
        File parent = dir.getParentFile();
        File[] children = dir.listFiles(filter);
        // parent is null for a filesystem root, and children is null when path is not a listable
        // directory; nothing moves in either case.
        if (parent == null || children == null)
            return;
        for (File child : children) {
            if (child.isDirectory()) {
                handleNestedFolder(context, child.getAbsolutePath(), filter);
                File[] moved = child.listFiles();
                if (moved != null) {
                    for (File f : moved)
                        moveFile(f, createUniqueFile(new File(parent, f.getName())), context);
                }
            } else {
                moveFile(child, createUniqueFile(new File(parent, child.getName())), context);
            }
        }
    }

    /**
     * Renames the file, or copies it and deletes the source when the rename fails (for example
     * across volumes).
     */
    public static boolean moveFile(File src, File dst, Context context) {
        // renameTo fails across filesystems, which sends a move between volumes down the copy
        // path.
        if (src.renameTo(dst))
            return true;
        try {
            // A missing src, or a directory, makes FileInputStream throw an IOException, which
            // ends in false with src untouched.
            if (!copyStreamToFile(new FileInputStream(src), dst, context))
                return false;
        } catch (IOException ex) {
            return false;
        }
        // The source is deleted only after a full copy, and the result reports only whether that
        // delete worked. A false here can therefore leave both copies in place.
        return deleteFile(src, context);
    }

    /**
     * Plain copy of the stream into the file; both streams are closed. False, with no partial
     * file left, when it fails.
     */
    public static boolean copyStreamToFile(InputStream in, File dst, Context context) {
        OutputStream out = null;
        try {
            // FileOutputStream truncates an existing dst before writing.
            out = new FileOutputStream(dst);
            StreamUtils.copyStream(in, out);
            return true;
        } catch (IOException ex) {
            // out is still null when opening dst failed; closeQuietly skips null.
            closeQuietly(in);
            closeQuietly(out);
            // Removes the partial output, so a failed copy leaves no truncated file behind.
            dst.delete();
            return false;
        }
    }

    /**
     * Encrypts the stream into the file. A failure before anything is read (no cipher) leaves the
     * input open for a plain copy. A later failure closes it, so a retry on the same stream fails
     * instead of writing a truncated copy.
     */
    public static void encryptStreamToFile(InputStream in, File dst) throws Exception {
        byte[] iv = new byte[IV_LENGTH];
        // A new random IV for every file, kept as the header so decryptStream can rebuild the same
        // cipher.
        new SecureRandom().nextBytes(iv);
        Cipher cipher = createCipher(Cipher.ENCRYPT_MODE, iv);
        OutputStream out = null;
        try {
            out = new FileOutputStream(dst);
            // The IV is written straight to the file, ahead of the CipherOutputStream, so it forms
            // the file's unencrypted first 16 bytes.
            out.write(iv);
            StreamUtils.copyStream(in, new CipherOutputStream(out, cipher));
        } catch (Exception ex) {
            closeQuietly(in);
            closeQuietly(out);
            dst.delete();
            throw ex;
        }
    }

    /**
     * Decrypts a stream written by encryptStreamToFile into out, then closes both streams.
     */
    public static void decryptStream(InputStream in, OutputStream out) throws Exception {
        byte[] iv = new byte[IV_LENGTH];
        int read = 0;
        // read may return fewer bytes than asked for, so the loop keeps going until all 16 header
        // bytes are in. A stream that ends first, such as a file shorter than 16 bytes, throws.
        while (read < IV_LENGTH) {
            int len = in.read(iv, read, IV_LENGTH - read);
            if (len < 0)
                throw new IOException("missing header");
            read += len;
        }
        // Uses the IV from the header, so the cipher lines up with what encryptStreamToFile
        // produced for the bytes that follow.
        StreamUtils.copyStream(new CipherInputStream(in, createCipher(Cipher.DECRYPT_MODE, iv)), out);
    }

    /**
     * Makes a decrypted copy of an encrypted vault file.
     */
    public static void decryptFile(File src, File dst) throws Exception {
        decryptStream(new FileInputStream(src), new FileOutputStream(dst));
    }

    /**
     * Writes the decrypted content of src to dst and deletes src.
     */
    public static boolean moveEncryptedFile(File src, File dst, Context context) {
        try {
            decryptFile(src, dst);
        } catch (Exception ex) {
            // On failure the partial plain copy is removed and src is kept, so a failed move loses
            // nothing.
            dst.delete();
            return false;
        }
        return deleteFile(src, context);
    }

    /**
     * A new Cipher for every stream, since each one carries its own counter position; mode picks
     * the direction.
     */
    private static Cipher createCipher(int mode, byte[] iv) throws Exception {
        byte[] hash = MessageDigest.getInstance("SHA-256").digest(KEY_SEED.getBytes("UTF-8"));
        SecretKeySpec key = new SecretKeySpec(hash, 0, 16, "AES");
        Cipher cipher = Cipher.getInstance(CIPHER);
        cipher.init(mode, key, new IvParameterSpec(iv));
        return cipher;
    }

    /**
     * Used only on failure paths, where an error on close must not hide the exception already
     * being handled.
     */
    private static void closeQuietly(java.io.Closeable c) {
        if (c == null)
            return;
        try {
            c.close();
        } catch (IOException ignored) {
        }
    }

    /**
     * Extension without the dot. For a vault file, whose name is a record key of fields joined
     * by "9KS4", it is the extension field (index 4), e.g. "jpg" or a placeholder such as
     * "xxxxxv".
     */
    public static String getExtension(String path) {
        String name = new File(path).getName();
        // String.split drops trailing empty strings, so a name ending in the separator counts
        // fewer fields. A name with fewer than six fields goes to MimeUtils unchanged.
        String[] fields = name.split("9KS4");
        if (fields.length >= 6)
            return MimeUtils.getExtension("." + fields[4]);
        return MimeUtils.getExtension(name);
    }

    /**
     * Shares the files through a chooser. Each pair is (path, mime), or (MediaStore Files id,
     * mime) when fromMediaStore.
     */
    public static void shareFiles(List<Pair<String, String>> pathMime, Context context, boolean fromMediaStore) {
        ArrayList<Uri> uris = new ArrayList<>();
        String type = null;
        for (Pair<String, String> pair : pathMime) {
            // Long.parseLong throws NumberFormatException when a pair's first value is not a
            // number.
            if (fromMediaStore)
                uris.add(MediaUtils.getMediaUri(Long.parseLong(pair.first)));
            else
                uris.add(FileProvider.getUriForFile(context, context.getPackageName(), new File(pair.first)));
            type = commonType(type, TextUtils.isEmpty(pair.second) ? "*/*" : pair.second);
        }
        Intent intent;
        // Exactly one file goes out as ACTION_SEND with a single stream; any other count uses
        // ACTION_SEND_MULTIPLE with the list.
        if (uris.size() == 1) {
            intent = new Intent(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_STREAM, uris.get(0));
        } else {
            intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        }
        intent.setType(type);
        // Lets the receiving app read the content URIs listed in the intent.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Intent chooser = Intent.createChooser(intent, context.getString(R.string.common_share));
        // Starting an activity from a non-activity context needs FLAG_ACTIVITY_NEW_TASK, or
        // Android throws.
        if (!(context instanceof Activity))
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }

    /**
     * The narrowest type covering both: "image/jpeg" and "image/png" give "image/*".
     */
    private static String commonType(String a, String b) {
        if (a == null || a.equals(b))
            return b;
        String topA = a.substring(0, Math.max(a.indexOf('/'), 0));
        String topB = b.substring(0, Math.max(b.indexOf('/'), 0));
        if (!topA.isEmpty() && topA.equals(topB))
            return topA + "/*";
        return "*/*";
    }
}
