/*
 * Static helpers used by file screens. They open files, content URIs and document files in a
 * viewer, and install APKs after a permission request. Small path, permission-string, size and
 * cross-fade utilities are included as well. Opening goes through
 * OpenFileDialogFragment.Companion.openFile. When that throws, the user sees a no-app message and
 * an "Open as" dialog. The row chosen there selects a wildcard MIME type, and the open is tried
 * again. The boolean setting text_editor_newstack decides whether viewers start as a new document
 * task. The class holds no mutable state.
 */
package com.cyvelor.photovault.filesystem;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.documentfile.provider.DocumentFile;

import com.afollestad.materialdialogs.MaterialDialog;
import com.cyvelor.photovault.BaseActivity;
import com.cyvelor.photovault.R;
import com.cyvelor.photovault.openfile.OpenFileDialogFragment;
import com.permissionx.guolindev.PermissionX;
import com.permissionx.guolindev.request.ExplainScope;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import util.FileTypeUtils;
import util.MimeUtils;

import kotlin.Unit;

public class FileOpener
{
    /**
     * This tag is used by startViewIntent when logging a missing activity.
     */
    private static final String TAG = "d";

    /**
     * Fades invisibleView in and visibleView out over 100 ms, then sets visibleView to GONE. Once
     * GONE, it no longer takes layout space or touches. Its argument order is the reverse of
     * crossFadeSlow's.
     */
    public static void crossFadeFast(final View invisibleView, final View visibleView)
    {
        // Alpha is zeroed before the view becomes visible, so it does not flash at full opacity
        // for a frame.
        invisibleView.setAlpha(0f);
        invisibleView.setVisibility(View.VISIBLE);
        // setListener(null) clears an end listener left on this view's animator by an earlier
        // fade. Otherwise that listener would hide the view again when this fade ends.
        invisibleView.animate()
                .alpha(1f)
                .setDuration(100)
                .setListener(null);
        visibleView.animate()
                .alpha(0f)
                .setDuration(100)
                .setListener(new AnimatorListenerAdapter()
                {
                    @Override
                    public void onAnimationEnd(Animator animation)
                    {
                        visibleView.setVisibility(View.GONE);
                    }
                });
    }

    /**
     * This is the same fade as crossFadeFast but over 500 ms, and it takes the outgoing view
     * first.
     */
    public static void crossFadeSlow(final View visibleView, final View invisibleView)
    {
        invisibleView.setAlpha(0f);
        invisibleView.setVisibility(View.VISIBLE);
        invisibleView.animate()
                .alpha(1f)
                .setDuration(500)
                .setListener(null);
        visibleView.animate()
                .alpha(0f)
                .setDuration(500)
                .setListener(new AnimatorListenerAdapter()
                {
                    @Override
                    public void onAnimationEnd(Animator animation)
                    {
                        visibleView.setVisibility(View.GONE);
                    }
                });
    }

    /**
     * Returns the index of the first segment containing ':', or -1 when none does.
     */
    private static int indexOfColon(String[] paths)
    {
        for (int i = 0; i < paths.length; i++)
        {
            if (paths[i].contains(":"))
            {
                return i;
            }
        }
        return -1;
    }

    /**
     * Example: "/sdcard/DCIM" becomes "root/sdcard/DCIM/", which splits into ["root", "sdcard",
     * "DCIM"]. String.split drops the trailing empty string.
     */
    public static String[] splitPath(String path)
    {
        if (!path.endsWith("/")) path += "/";
        path = "root" + path;
        return path.split("/");
    }

    /**
     * Returns the index of the first segment containing "->". When none does, it returns 0, the
     * same value as a match in the first segment.
     */
    private static int indexOfArrow(String[] paths)
    {
        for (int i = 0; i < paths.length; i++)
        {
            if (paths[i].contains("->"))
            {
                return i;
            }
        }
        return 0;
    }

    /**
     * Lists every ancestor directory from the root down. For example, "/a/b/" gives ["/", "/a",
     * "/a/b"].
     */
    public static String[] pathPrefixes(String dir)
    {
        // Removing the trailing slash makes "/a/b/" and "/a/b" produce the same list.
        if (dir.endsWith("/")) dir = dir.substring(0, dir.length() - 1);
        ArrayList<String> paths = new ArrayList<>();
        while (dir.length() > 0)
        {
            paths.add(dir);
            // Each cut at the last '/' moves up one level. For a path starting with '/', the final
            // cut leaves "", which ends the loop, so the root "/" is added separately afterwards.
            dir = dir.substring(0, dir.lastIndexOf("/"));
        }
        paths.add("/");
        Collections.reverse(paths);
        return paths.toArray(new String[paths.size()]);
    }

    /**
     * Requests REQUEST_INSTALL_PACKAGES through PermissionX and shows the rationale dialog for any
     * denial. startInstall runs with the result.
     */
    public static void installApk(@NonNull final File file, @NonNull final AppCompatActivity activity)
    {

        PermissionX.init(activity)
                .permissions(Manifest.permission.REQUEST_INSTALL_PACKAGES)
                .onExplainRequestReason((scope, deniedList) -> showPermissionRationale(activity, scope, deniedList))
                .request((allGranted, grantedList, deniedList) ->
                {
                    startInstall(activity, file, allGranted, grantedList, deniedList);
                });
    }

    /**
     * Returns true when no activity resolves a VIEW intent for the file's MIME type. It also
     * returns true when the resolved default activity belongs to this app's own package.
     */
    private static boolean isHandledByThisApp(File file, Context context)
    {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), MimeUtils.getMimeType(file.getPath(), file.isDirectory()));
        ResolveInfo resolveInfo = context.getPackageManager()
                .resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return resolveInfo == null || resolveInfo.activityInfo == null
                || resolveInfo.activityInfo.packageName.equals(context.getPackageName());
    }

    private static void showPermissionRationale(AppCompatActivity activity, ExplainScope scope, List<String> deniedList)
    {
        scope.showRequestReasonDialog(deniedList,
                activity.getResources().getString(R.string.common_permission_rational),
                activity.getResources().getString(R.string.common_dialog_ok));
    }

    private static void startInstall(AppCompatActivity activity, File file, boolean allGranted, List<String> grantedList, List<String> deniedList)
    {
        if (allGranted)
        {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            {
                intent.setDataAndType(FileProvider.getUriForFile(activity.getApplicationContext(),
                        activity.getPackageName(), file), "application/vnd.android.package-archive");
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else
            {
                intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            // A launch failure is logged and reported with a short toast.
            try
            {
                activity.startActivity(intent);
            } catch (Exception e)
            {
                e.printStackTrace();
                Toast.makeText(activity, R.string.failed_install_apk, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * This is the selection callback for the Open as list. which is the tapped row, and it maps in
     * the dialog's item order (text, image, video, audio, other) to a wildcard MIME type. The
     * result is Unit because the dialog expects a Kotlin function. If opening fails again, the
     * dialog reappears so the user can try another type.
     */
    private static Unit openWithSelectedType(AppCompatActivity activity, Uri uri, boolean isNewTask, MaterialDialog dialog,
                                           Integer which, CharSequence text)
    {
        String type = "*/*";
        switch (which)
        {
            case 0:
                type = "text/*";
                break;
            case 1:
                type = "image/*";
                break;
            case 2:
                type = "video/*";
                break;
            case 3:
                type = "audio/*";
                break;
            case 4:
            default:
                type = "*/*";
                break;
        }
        try
        {
            OpenFileDialogFragment.Companion.openFile(uri, type, isNewTask, activity, true);
        } catch (Exception e)
        {
            Toast.makeText(activity, R.string.no_app_found, Toast.LENGTH_SHORT).show();
            showOpenAsDialog(uri, activity, isNewTask);
        }
        return Unit.INSTANCE;
    }

    public static final String STORAGE_ROOT_KEY = "storage_root";

    /**
     * The MIME type is guessed from the URI string, not from the document's own type. On failure,
     * a long toast is shown, followed by the Open as dialog.
     */
    public static void openDocument(DocumentFile documentFile, AppCompatActivity activity, SharedPreferences settings)
    {
        boolean isNewTask = settings.getBoolean("text_editor_newstack", false);
        try
        {
            OpenFileDialogFragment.Companion.openFile(documentFile.getUri(), MimeUtils.getMimeType(documentFile.getUri().toString(), false), isNewTask, activity, false);
        } catch (Exception e)
        {
            Toast.makeText(activity, activity.getString(R.string.no_app_found), Toast.LENGTH_LONG).show();
            showOpenAsDialogForDocument(documentFile, activity, isNewTask);
        }
    }

    /**
     * If the first attempt throws and the MIME type mentions pdf, a plain ACTION_VIEW intent with
     * read permission is tried before giving up. Other types go straight to the no-app message and
     * the Open as dialog.
     */
    public static void openUriWithMime(BaseActivity activity, Uri uri, String mime, SharedPreferences settings)
    {
        boolean isNewTask = settings.getBoolean("text_editor_newstack", false);
        try
        {
            OpenFileDialogFragment.Companion.openFile(uri, mime, isNewTask, activity, false);
        } catch (Exception e)
        {
            if(!TextUtils.isEmpty(mime) && mime.contains("pdf"))
            {
                try
                {
                    Intent viewIntent = new Intent(Intent.ACTION_VIEW);
                    viewIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    viewIntent.setDataAndType(uri, mime);
                    activity.startActivity(viewIntent);
                }
                catch (Exception ve)
                {
                    activity.showMessage(R.string.no_app_found);
                    showOpenAsDialog(uri, activity, isNewTask);
                }
            }
            else
            {
                activity.showMessage(R.string.no_app_found);
                showOpenAsDialog(uri, activity, isNewTask);
            }
        }
    }
    /**
     * Routes a file by its type. Names ending in .apk, in any case, go to installApk. Audio goes
     * to the audio path. Everything else opens with the MIME type taken from its path, and shows
     * the Open as dialog on failure.
     */
    public static void openFile(File file, AppCompatActivity activity, SharedPreferences settings)
    {
        boolean isNewTask = settings.getBoolean("text_editor_newstack", false);
        FileOpener.isHandledByThisApp(file, activity);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        // A single-slot array lets the timer's anonymous callbacks replace the shown toast,
        // because a plain local variable would have to be effectively final.
        Toast[] toast = {null};
        if (file.getName().toLowerCase().endsWith(".apk"))
        {
            FileOpener.installApk(file, activity);
        } else
        {
            if (FileTypeUtils.getFileType(file.getPath(), file.isDirectory()) == FileTypeUtils.TYPE_AUDIO)
            {
                // The delay comes from the integer "studio" in the default preferences. A value of
                // 0 opens at once; otherwise a countdown ticks every second before opening.
                final int delayMillis = prefs.getInt("studio", 0);
                Uri uri = Uri.fromFile(file);

                Intent secondary = new Intent();
                secondary.setAction(android.content.Intent.ACTION_VIEW);
                secondary.setDataAndType(uri, "audio/*");

                if (delayMillis != 0)
                {
                    CountDownTimer countDownTimer = new CountDownTimer(delayMillis, 1000)
                    {
                        @Override
                        public void onTick(long millisUntilFinished)
                        {
                            // The cast applies before the division, so the remaining milliseconds
                            // become an int and are then divided by 1000. For example, 2500 ms
                            // left shows 2.
                            int restTime = (int) millisUntilFinished / 1000;
                            if (toast[0] != null)
                            {
                                // Cancelling the previous toast keeps only the current count on
                                // screen instead of a queue of toasts.
                                toast[0].cancel();
                            }
                            toast[0] = Toast.makeText(activity, "" + restTime, Toast.LENGTH_LONG);
                            toast[0].show();
                        }

                        @Override
                        public void onFinish()
                        {
                            if (toast[0] != null)
                            {
                                toast[0].cancel();
                            }
                            toast[0] = Toast.makeText(activity, activity.getString(R.string.opening), Toast.LENGTH_LONG);
                            toast[0].show();
                            OpenFileDialogFragment.Companion.openFile(FileProvider.getUriForFile(activity,
                                    activity.getPackageName(), file), "audio/*", isNewTask, activity, false);
                        }
                    };
                    countDownTimer.start();
                }
                else
                {
                    OpenFileDialogFragment.Companion.openFile(FileProvider.getUriForFile(activity,
                            activity.getPackageName(), file), "audio/*", isNewTask, activity, false);
                }
            } else
            {
                try
                {
                    OpenFileDialogFragment.Companion.openFile(FileProvider.getUriForFile(activity,
                            activity.getPackageName(), file), MimeUtils.getMimeType(file.getAbsolutePath(), false), isNewTask, activity, false);
                } catch (Exception e)
                {
                    Toast.makeText(activity, activity.getString(R.string.no_app_found), Toast.LENGTH_LONG).show();
                    showOpenAsDialogForFile(file, activity, isNewTask);
                }
            }
        }
    }

    /**
     * Sends a VIEW intent with read permission for a concrete MIME type. If pick is set, the
     * intent is wrapped in an "Open with" chooser.
     */
    private static void startViewIntent(Uri uri, String type, AppCompatActivity activity, boolean pick, boolean isNewTask)
    {
        Intent intent = new Intent();
        intent.setAction(android.content.Intent.ACTION_VIEW);

        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        if (type != null && type.trim().length() != 0 && !type.equals("*/*"))
        {
            intent.setDataAndType(uri, type);
            if (pick)
            {
                // The new-document flag is added to the inner intent before wrapping, so it
                // applies to the chosen viewer rather than the chooser.
                if (isNewTask) addNewDocumentFlag(intent);
                intent = Intent.createChooser(intent, activity.getString(R.string.open_with));
            }
            else if(isNewTask)
            {
                addNewDocumentFlag(intent);
            }
            try
            {
                activity.startActivity(intent);
            } catch (ActivityNotFoundException e)
            {
                Log.e(TAG, e.getMessage(), e);
                Toast.makeText(activity, R.string.no_app_found, Toast.LENGTH_SHORT).show();
                showOpenAsDialog(uri, activity, isNewTask);
            }
        } else
        {
            showOpenAsDialog(uri, activity, isNewTask);
        }
    }
    /**
     * The five items must stay in the same order as the index mapping in openWithSelectedType. An
     * initial selection of -1 preselects no row. The false flag makes a tap act at once instead of
     * waiting for a positive button.
     */
    public static void showOpenAsDialog(Uri uri, AppCompatActivity activity, boolean isNewTask)
    {
        MaterialDialog dlg = new MaterialDialog(activity, MaterialDialog.getDEFAULT_BEHAVIOR());
        dlg.title(R.string.open_as, null);
        final List<String> items = Arrays
                .asList(new String[]{activity.getString(R.string.text),
                        activity.getString(R.string.image), activity.getString(R.string.video),
                        activity.getString(R.string.audio), activity.getString(R.string.other)});

        com.afollestad.materialdialogs.list.DialogSingleChoiceExtKt.listItemsSingleChoice(dlg, null, items, null, -1, false,
                (MaterialDialog dialog, Integer which, CharSequence text) -> openWithSelectedType(activity, uri, isNewTask, dialog, which, text))
                .show();
    }

    /**
     * getUriForFile throws IllegalArgumentException when the file lies outside the paths
     * configured for the provider.
     */
    public static void showOpenAsDialogForFile(File file, AppCompatActivity activity, boolean isNewTask)
    {
        Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName(), file);
        showOpenAsDialog(uri, activity, isNewTask);
    }

    /**
     * Reads an ls-style string such as "-rw-r--r--". Index 0 is the type, then come owner, group
     * and other triples. Returns the read, write and execute arrays, each ordered owner, group,
     * other. For example, "-rw-r--r--" gives read {true, true, true}, write {true, false, false}
     * and execute all false. The string needs at least 10 characters, or charAt throws.
     */
    public static ArrayList<Boolean[]> parsePermissionBits(String permissions)
    {
        ArrayList<Boolean[]> perms = new ArrayList<>(3);

        Boolean read[] =
                {permissions.charAt(1) == 'r', permissions.charAt(4) == 'r', permissions.charAt(7) == 'r'};
        perms.add(read);
        Boolean write[] =
                {permissions.charAt(2) == 'w', permissions.charAt(5) == 'w', permissions.charAt(8) == 'w'};
        perms.add(write);
        Boolean execute[] =
                {permissions.charAt(3) == 'x', permissions.charAt(6) == 'x', permissions.charAt(9) == 'x'};
        perms.add(execute);

        return perms;
    }

    /**
     * The annotation suppresses lint's WrongConstant check for this flag.
     */
    @SuppressLint("WrongConstant")
    private static void addNewDocumentFlag(Intent intent)
    {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
    }

    /**
     * Returns false for missing paths and for readable plain files.
     */
    public static boolean isReadableDirectory(File folder)
    {
        return folder.canRead() && folder.isDirectory();
    }

    /**
     * show open as dialog for document file
     */
    public static void showOpenAsDialogForDocument(DocumentFile documentFile, AppCompatActivity activity, boolean isNewTask)
    {
        showOpenAsDialog(documentFile.getUri(), activity, isNewTask);
    }

    /**
     * Zero and negative sizes give 0. The division uses long arithmetic, so the result is whole
     * megabytes rounded down: 1572864 bytes gives 1.0.
     */
    public static float bytesToMb(long bytes)
    {
        if (bytes <= 0) return 0;
        return bytes / 1024 / 1024;
    }
}
