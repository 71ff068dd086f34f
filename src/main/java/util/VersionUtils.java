/*
 * Holds one-line SDK_INT comparisons and the main screen's menu actions. Each action builds an
 * implicit intent and starts it. When no app can take the intent, the feedback action shows a
 * toast and the rate action falls back from the store scheme to the web page; sharing and the
 * about dialog need no fallback.
 */
package util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.widget.Toast;

import com.cyvelor.photovault.R;

/**
 * Platform version checks, and the share, feedback, about and rate actions of the main screen.
 */
public class VersionUtils {
    /**
     * The package name is appended to this prefix. Both the shared text and rateApp's browser
     * fallback use it.
     */
    private static final String STORE_PAGE = "https://play.google.com/store/apps/details?id=";

    public static boolean isAtLeastN() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

    public static boolean isAtLeastO() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    /**
     * Q brings scoped storage: MediaStore rows carry RELATIVE_PATH and VOLUME_NAME.
     */
    public static boolean isAtLeastQ() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }

    /**
     * From R on, all-files access is a separate grant.
     */
    public static boolean needsManageStorage() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R;
    }

    /**
     * The lists reload themselves when their own collection changes, but a delete can go
     * through another collection's URI than the one observed, so they reload after a delete.
     */
    public static boolean needsManualReload() {
        return true;
    }

    public static void shareApp(Activity activity) {
        String appName = activity.getString(R.string.app_name);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, appName);
        intent.putExtra(Intent.EXTRA_TEXT, STORE_PAGE + activity.getPackageName());
        // Wrapping the send intent in a chooser gives an ACTION_CHOOSER intent whose EXTRA_INTENT
        // is the ACTION_SEND, which is what MainScreenTest checks.
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.common_share)));
    }

    public static void sendFeedback(Activity activity, String email) {
        // ACTION_SENDTO with a mailto URI only matches mail apps. With none installed,
        // startActivity throws and a toast is shown instead.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email));
        intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name));
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(activity, R.string.no_apps_to_handle, Toast.LENGTH_SHORT).show();
        }
    }

    public static void showAboutDialog(Activity activity, String developer, String email) {
        // Stays empty when the package lookup fails, so the dialog still shows, just without a
        // version.
        String version = "";
        try {
            version = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        new AlertDialog.Builder(activity)
                .setTitle(R.string.app_name)
                .setMessage(activity.getString(R.string.about_version, version) + "\n" + developer + "\n" + email)
                .setPositiveButton(R.string.common_dialog_ok, null)
                .show();
    }

    /**
     * Opens the app's store page, in a store app if there is one, else in a browser.
     */
    public static void rateApp(Context context) {
        String id = context.getPackageName();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + id));
        // NEW_TASK is needed because the caller may pass a non-activity Context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            // Reuses the same intent with the web page as its data. If this fails too, the
            // exception is swallowed and nothing is shown.
            intent.setData(Uri.parse(STORE_PAGE + id));
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException ignored) {
            }
        }
    }
}
