/*
 * Opens a file with a view intent, either directly in the app remembered for its MIME type or
 * through a dialog listing every activity that can view it. Companion.openFile chooses which,
 * building intents with buildOpenIntent. For the list it packs one AppDataParcelable per resolved
 * activity into the fragment arguments, where onCreateDialog finds them even after recreation.
 * saveLastApp stores a chosen row's package and class under keys suffixed with the MIME type, then
 * dismisses the dialog it finds by TAG.
 */
package com.cyvelor.photovault.openfile;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.cyvelor.photovault.AppPreferences;
import com.cyvelor.photovault.BaseActivity;
import com.cyvelor.photovault.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the apps that can view a file. The app last chosen for a MIME type is remembered and used
 * directly next time, unless the caller forces the list.
 */
public class OpenFileDialogFragment extends DialogFragment {
    private static final String TAG = "OpenFileDialogFragment";
    /**
     * Argument key for the list of rows handed from openFile to onCreateDialog.
     */
    private static final String KEY_APPS = "key_apps";

    /**
     * Single shared instance; callers reach the helpers as OpenFileDialogFragment.Companion.
     */
    public static final Companion Companion = new Companion();

    public static final class Companion {
        /**
         * Each key gets the MIME type appended, e.g. "open_file_last_package_" + "image/jpeg", so
         * every type remembers its own app.
         */
        private static final String KEY_LAST_PACKAGE = "open_file_last_package_";
        private static final String KEY_LAST_CLASS = "open_file_last_class_";

        private Companion() {
        }

        /**
         * Throws ActivityNotFoundException when no app can view the file.
         */
        public void openFile(Uri uri, String mimeType, boolean useNewTask, AppCompatActivity activity,
                             boolean forceChooser) {
            // FLAG_ACTIVITY_NEW_DOCUMENT opens the viewer as its own task document; 0 adds
            // nothing. The same value is stored in every row.
            int flag = useNewTask ? Intent.FLAG_ACTIVITY_NEW_DOCUMENT : 0;
            PackageManager manager = activity.getPackageManager();

            SharedPreferences prefs = AppPreferences.getPreferences(activity);
            String lastPackage = prefs.getString(KEY_LAST_PACKAGE + mimeType, null);
            String lastClass = prefs.getString(KEY_LAST_CLASS + mimeType, null);
            // A remembered app that has been uninstalled no longer resolves, and the list is
            // shown instead.
            if (!forceChooser && lastPackage != null && lastClass != null) {
                Intent intent = buildOpenIntent(uri, mimeType, flag, lastPackage, lastClass);
                if (manager.resolveActivity(intent, 0) != null) {
                    activity.startActivity(intent);
                    return;
                }
            }

            // MATCH_DEFAULT_ONLY keeps only activities with CATEGORY_DEFAULT, the ones an implicit
            // startActivity could reach.
            List<ResolveInfo> infos = manager.queryIntentActivities(
                    buildOpenIntent(uri, mimeType, flag, null, null), PackageManager.MATCH_DEFAULT_ONLY);
            // Nothing to list, so the caller gets the exception instead of an empty dialog.
            if (infos == null || infos.isEmpty())
                throw new ActivityNotFoundException("No activity views " + mimeType);

            ArrayList<AppDataParcelable> apps = new ArrayList<>();
            for (ResolveInfo info : infos) {
                ActivityInfo activityInfo = info.activityInfo;
                // Each row keeps the explicit package and class, so choosing it starts exactly
                // that activity.
                apps.add(new AppDataParcelable(info.loadLabel(manager), activityInfo.packageName,
                        new OpenFileParcelable(uri, mimeType, flag, activityInfo.packageName, activityInfo.name)));
            }
            Bundle args = new Bundle();
            args.putParcelableArrayList(KEY_APPS, apps);
            OpenFileDialogFragment dialog = new OpenFileDialogFragment();
            dialog.setArguments(args);
            // Shown under TAG so saveLastApp can find and dismiss it.
            dialog.show(activity.getSupportFragmentManager(), TAG);
        }

        /**
         * A view intent with a read grant. Package and class name the target activity when both
         * are given.
         */
        public Intent buildOpenIntent(Uri uri, String mimeType, Integer flag, String packageName, String className) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, mimeType);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // Null adds no extra flag; the read grant is added either way.
            if (flag != null)
                intent.addFlags(flag);
            // Without both names the intent stays implicit and matches any viewer for the type.
            if (packageName != null && className != null)
                intent.setClassName(packageName, className);
            return intent;
        }

        /**
         * Remembers the chosen app for the file's MIME type and closes the app list.
         */
        public void saveLastApp(AppDataParcelable data, BaseActivity activity) {
            OpenFileParcelable fileData = data.openFileParcelable;
            // apply writes in the background, so the choice is visible to the next openFile at
            // once but stored to disk later.
            AppPreferences.getPreferences(activity).edit()
                    .putString(KEY_LAST_PACKAGE + fileData.getMimeType(), fileData.getPackageName())
                    .putString(KEY_LAST_CLASS + fileData.getMimeType(), fileData.getClassName())
                    .apply();

            Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(TAG);
            if (fragment instanceof OpenFileDialogFragment)
                ((OpenFileDialogFragment) fragment).dismissAllowingStateLoss();
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // Every caller opens files from a BaseActivity, which the list adapter needs.
        BaseActivity activity = (BaseActivity) requireActivity();
        // openFile always sets these arguments; requireArguments throws if the fragment was made
        // some other way.
        ArrayList<AppDataParcelable> apps = requireArguments().getParcelableArrayList(KEY_APPS);

        AppListAdapter adapter = new AppListAdapter(this, activity, R.layout.row_app,
                AppPreferences.getPreferences(activity));
        adapter.setItems(apps);
        ListView listView = new ListView(activity);
        listView.setAdapter(adapter);

        // The cancel button has no listener, so it only closes the dialog.
        return new AlertDialog.Builder(activity)
                .setTitle(R.string.open_with)
                .setView(listView)
                .setNegativeButton(R.string.common_dialog_cancel, null)
                .create();
    }
}
