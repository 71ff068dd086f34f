/*
 * Typed getters and setters over one SharedPreferences file, each tied to a fixed key with its own
 * default, plus builders for the vault paths on external storage. Setters write with apply, so the
 * new value is visible in memory at once while the disk write happens in the background. The
 * encryption mode, review prompt, calculator disguise, biometric login, counters and SD card tree
 * URI all live in this one file.
 */
package com.cyvelor.photovault;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import androidx.biometric.BiometricManager;

import java.io.File;

/**
 * App settings kept in one SharedPreferences file, and the paths of the vault.
 */
public class AppPreferences {
    /**
     * These key names are what is stored on the device, so changing one makes the stored values
     * read as their defaults. UNLOCK_FAIL_TIME holds the failed-unlock count read and written
     * below.
     */
    private static final String UNLOCK_FAIL_TIME = "unlock_fail_time";
    private static final String SD_PERMISSION_URI = "sd_permission_uri";
    private static final String LAST_LOGIN_TIME = "last_login_time";
    private static final String CALCULATOR_DISGUISE = "calculator_disguise";
    private static final String ENTER_MAIN_COUNT = "enter_main_count";
    private static final String PROMPT_REVIEW = "prompt_review";
    private static final String BIOMETRIC_LOGIN = "biometric_login";
    private static final String SHOW_CALCULATOR_HINT = "show_calculator_hint";
    private static final String ENCRYPTION_ENABLED = "encryption_enabled";

    // The vault folder's name starts with a dot so galleries skip it.
    private static final String HIDDEN_FOLDER = ".photo_vault";

    // File endings listed as documents and matched by the scan, without the dot.
    private static final String[] SEARCH_MASK_EXTENSIONS = {
            "pdf", "doc", "docx", "xls", "xlsx", "ppt", "pptx", "txt"
    };

    /**
     * The same file PreferenceManager.getDefaultSharedPreferences opens, so FileOpener reads the
     * same settings.
     */
    public static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    public static int getUnlockFailCount(Context context) {
        return getPreferences(context).getInt(UNLOCK_FAIL_TIME, 0);
    }

    public static void setUnlockFailCount(Context context, int times) {
        getPreferences(context).edit().putInt(UNLOCK_FAIL_TIME, times).apply();
    }

    /**
     * The SD card tree URI granted through ACTION_OPEN_DOCUMENT_TREE; StorageUtils reads it back.
     */
    public static void setSdPermissionUri(Context context, String uri) {
        getPreferences(context).edit().putString(SD_PERMISSION_URI, uri).apply();
    }

    public static String getSdPermissionUri(Context context) {
        // Returns null while no tree has been granted.
        return getPreferences(context).getString(SD_PERMISSION_URI, null);
    }

    /**
     * Holds the temporary decrypted copies made for thumbnails. It lies in the app's private
     * cache and is emptied when the vault screen opens.
     */
    public static File getEncryptedCacheDir(Context context) {
        // Created on first use, so callers can write into it straight away.
        File dir = new File(context.getCacheDir(), "encrypted");
        if (!dir.exists())
            dir.mkdirs();
        return dir;
    }

    public static void setLastLoginTime(Context context, long time) {
        getPreferences(context).edit().putLong(LAST_LOGIN_TIME, time).apply();
    }

    public static boolean isCalculatorDisguiseEnabled(Context context) {
        // Defaults to false, so the disguise stays off until it is turned on.
        return getPreferences(context).getBoolean(CALCULATOR_DISGUISE, false);
    }

    public static void setCalculatorDisguise(Context context, boolean enabled) {
        getPreferences(context).edit().putBoolean(CALCULATOR_DISGUISE, enabled).apply();
    }

    public static int getEnterMainCount(Context context) {
        // Starts at 0 and holds whatever callers last stored; this class never increments it.
        return getPreferences(context).getInt(ENTER_MAIN_COUNT, 0);
    }

    public static void setEnterMainCount(Context context, int count) {
        getPreferences(context).edit().putInt(ENTER_MAIN_COUNT, count).apply();
    }

    /**
     * Off until the first password setup is complete.
     */
    public static boolean isPromptReview(Context context) {
        return getPreferences(context).getBoolean(PROMPT_REVIEW, false);
    }

    public static void setPromptReview(Context context, boolean prompt) {
        getPreferences(context).edit().putBoolean(PROMPT_REVIEW, prompt).apply();
    }

    /**
     * True when the device has biometric hardware, enrolled or not. The login screens check the
     * enrolment themselves.
     */
    public static boolean isFingerprintAvailable(Context context) {
        // BIOMETRIC_WEAK is the lowest class, so strong sensors count too. Results such as no
        // hardware, hardware unavailable or a required security update all give false.
        int result = BiometricManager.from(context).canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_WEAK);
        return result == BiometricManager.BIOMETRIC_SUCCESS
                || result == BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED;
    }

    /**
     * Whether the login screens start the biometric prompt by themselves.
     */
    public static boolean isBiometricLoginEnabled(Context context) {
        // Defaults to true, so it is on until set otherwise.
        return getPreferences(context).getBoolean(BIOMETRIC_LOGIN, true);
    }

    public static boolean isShowCalculatorHint(Context context) {
        // Defaults to true, so the hint shows until setShowCalculatorHint(false) is called.
        return getPreferences(context).getBoolean(SHOW_CALCULATOR_HINT, true);
    }

    public static void setShowCalculatorHint(Context context, boolean show) {
        getPreferences(context).edit().putBoolean(SHOW_CALCULATOR_HINT, show).apply();
    }

    /**
     * Root of the vault under the given storage root. Each sub-folder is one vault folder.
     */
    public static String getHiddenFolderPath(String root) {
        // The root "/storage/emulated/0" gives "/storage/emulated/0/.photo_vault". A root ending
        // in a slash gives a double slash.
        return root + "/" + HIDDEN_FOLDER;
    }

    public static String getDefaultHiddenFolderPath() {
        // The same under the primary external storage root, plus a sub-folder named default, e.g.
        // "/storage/emulated/0/.photo_vault/default".
        return getHiddenFolderPath(Environment.getExternalStorageDirectory().getAbsolutePath()) + "/default";
    }

    /**
     * Protection mode: true encrypts the files, false only hides them. The mode is one setting
     * for every folder.
     */
    public static boolean isEncryptionEnabled(Context context, String folder) {
        // Defaults to false, so files are only hidden until encryption is turned on.
        return getPreferences(context).getBoolean(ENCRYPTION_ENABLED, false);
    }

    public static void setEncryptionEnabled(Context context, boolean enabled) {
        getPreferences(context).edit().putBoolean(ENCRYPTION_ENABLED, enabled).apply();
    }

    public static String[] getSearchMaskExtensions(Context context) {
        // Returns a copy, so a caller that changes the array leaves the shared list intact.
        return SEARCH_MASK_EXTENSIONS.clone();
    }
}
