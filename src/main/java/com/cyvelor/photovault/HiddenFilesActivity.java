/*
 * Hosts a LockedFilesFragment under a fixed tag and routes preview buttons, bottom-bar actions and
 * options-menu selection commands to it. For delete and move-to-trash, the fragment's selected
 * paths go to an ExportTask that runs on the AsyncTask thread pool, and each new task cancels the
 * one before it. Which preview buttons appear depends on whether the fragment's header title
 * equals the trash scope string. When storage is ready the encrypted cache directory is cleared,
 * and on destroy the last login time is recorded.
 */
package com.cyvelor.photovault;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;

import com.afollestad.materialdialogs.MaterialDialog;
import com.cyvelor.photovault.fragments.BaseFragment;
import com.cyvelor.photovault.fragments.LockedFilesFragment;
import com.cyvelor.photovault.model.MediaConstants;
import com.cyvelor.photovault.tasks.ExportTask;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

public class HiddenFilesActivity extends BaseActivity {
    /**
     * The same tag is used to add the fragment in onCreate and to find it in getCurrentFragment,
     * so the two must match.
     */
    private static final String FRAGMENT_TAG = "hidden_files_fragment";
    private final static int REQUEST_CODE = 1193046;

    /**
     * Positive-button handler for the delete dialog. It returns Unit.INSTANCE because
     * MaterialDialog's Kotlin callback expects a Unit result.
     */
    private Unit onDeleteConfirmed(MaterialDialog dialog) {
        deleteSelectedFiles();
        return Unit.INSTANCE;
    }

    /**
     * Only the OK button leads to deleteSelectedFiles. Cancel has no handler and just closes the
     * dialog.
     */
    void showDeleteTrashDialog(Context context) {
        new MaterialDialog(context, MaterialDialog.getDEFAULT_BEHAVIOR())
                .message(R.string.delete_trash_can_confirm, null, null)
                .positiveButton(R.string.common_dialog_ok, null, this::onDeleteConfirmed)
                .negativeButton(R.string.common_dialog_cancel, null, null)
                .show();
    }

    /**
     * With no fragment it returns silently. With a null or empty selection it shows a message and
     * starts no task. Otherwise it hands the paths to an ExportTask built with the delete-trash
     * action string.
     */
    void deleteSelectedFiles() {
        BaseFragment fragment = getCurrentFragment();
        if (fragment == null) return;

        List<String> paths = fragment.getSelectedPaths();
        if (paths == null || paths.size() == 0) {
            showMessage(R.string.no_item_selected);
            return;
        }

        showProgressDialog();

        // cancel(false) does not interrupt a running task. The field is then overwritten, so only
        // the newest task stays referenced.
        if (exportTask != null)
            exportTask.cancel(false);

        exportTask = new ExportTask(this, "deletetrash82LSAFYD", false);
        // THREAD_POOL_EXECUTOR runs the task alongside other AsyncTasks instead of queueing it
        // behind them on the default serial executor.
        exportTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, paths);
    }

    /**
     * Follows the same steps as deleteSelectedFiles. The only difference is the action string
     * given to ExportTask.
     */
    void moveSelectedToTrash() {
        BaseFragment fragment = getCurrentFragment();
        if (fragment == null) return;

        List<String> paths = fragment.getSelectedPaths();
        if (paths == null || paths.size() == 0) {
            showMessage(R.string.no_item_selected);
            return;
        }

        showProgressDialog();

        if (exportTask != null)
            exportTask.cancel(false);

        exportTask = new ExportTask(this, "movetotrash82LSAFYD", false);
        exportTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, paths);
    }

    @Override
    List<MediaConstants.ActionButton> getPreviewButtons() {
        // Returning null means no buttons. That happens when the menu is not open, there is no
        // gallery view, or the selected list is showing.
        if (!menuOpen || galleryView == null || galleryView.isSelectedListShown())
            return null;

        BaseFragment fragment = getCurrentFragment();
        if (fragment == null || !(fragment instanceof LockedFilesFragment))
            return null;

        List<MediaConstants.ActionButton> actionButtons = new ArrayList<>();
        // The header title acts as the scope. The trash scope gets recover and delete, and any
        // other scope gets share, unlock and move to trash.
        String scope = fragment.getHeaderTitle();

        if (scope == null)
            return null;

        if (scope.equals("trash82LSAFYD")) {
            actionButtons.add(MediaConstants.ActionButton.BUTTON_RECOVER);
            actionButtons.add(MediaConstants.ActionButton.BUTTON_DELETE);
        } else {
            actionButtons.add(MediaConstants.ActionButton.BUTTON_SHARE);
            actionButtons.add(MediaConstants.ActionButton.BUTTON_UNLOCK);
            actionButtons.add(MediaConstants.ActionButton.BUTTON_MOVE_TO_TRASH);
        }

        // The last button depends on the current item: play for a video, edit otherwise. For
        // example, a video in trash yields recover, delete, play.
        if (!galleryView.isVideoAtCurrent())
            actionButtons.add(MediaConstants.ActionButton.BUTTON_EDIT);
        else
            actionButtons.add(MediaConstants.ActionButton.BUTTON_PLAY);
        return actionButtons;
    }

    @Override
    BaseFragment getCurrentFragment() {
        // Returns null both before the fragment is attached and when the tagged fragment is not a
        // BaseFragment. Every caller here treats null as nothing to do.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG);
        if (fragment == null)
            return null;

        if (fragment instanceof BaseFragment)
            return (BaseFragment)fragment;
        else
            return null;
    }

    @Override
    protected void onStorageReady() {
        super.onStorageReady();
        // Runs after the parent setup and empties the encrypted cache directory.
        String cacheDir = AppPreferences.getEncryptedCacheDir(this).getAbsolutePath();
        StorageUtils.clearDirectory(this, cacheDir, null);
    }

    @Override
    public void onButtonSelected(MediaConstants.ActionButton button) {
        // pendingAction is set before dispatch. UNLOCK and RECOVER make the same
        // startExportTask(false) call, so this field is the only thing that tells them apart here.
        // Buttons with no case below, such as edit or play, only update pendingAction.
        pendingAction = button;
        switch (button) {
            case BUTTON_UNLOCK:
                startExportTask(false);
                break;
            case BUTTON_SHARE:
                shareSelected();
                break;
            case BUTTON_OPEN:
                openFileExternally();
                break;
            case BUTTON_SET_AS_WALLPAPER:
                setAsWallpaper();
                break;
            case BUTTON_DELETE:
                showDeleteTrashDialog(this);
                break;
            case BUTTON_RECOVER:
                startExportTask(false);
                break;
            case BUTTON_MOVE_TO_TRASH:
                moveSelectedToTrash();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs on every onCreate, recreation included, and replaces whatever is in fragment_holder
        // with a LockedFilesFragment under FRAGMENT_TAG.
        getSupportFragmentManager().beginTransaction()
                .setReorderingAllowed(true)
                .replace(R.id.fragment_holder, LockedFilesFragment.class, null, FRAGMENT_TAG)
                .commit();

        getSupportActionBar().setTitle(R.string.hidden_files);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Stores the current time as the last login time whenever this screen is destroyed.
        AppPreferences.setLastLoginTime(this, System.currentTimeMillis());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        BaseFragment fragment = getCurrentFragment();
        // With no fragment it returns false without calling super, so no item is passed on to the
        // parent handling.
        if (fragment == null) return false;

        if (id == R.id.menu_multi_selection) {
            fragment.setSelectMode(true);
            updateBottomBar();
        } else if (id == R.id.menu_exit_multi_selection) {
            fragment.setSelectMode(false);
            updateBottomBar();
        } else if (id == R.id.menu_select_all) {
            fragment.selectAll();
            updateBottomBar();
        } else if (id == R.id.menu_unselect_all) {
            fragment.clearSelection();
            updateBottomBar();
        }
        // Each selection command refreshes the bottom bar first. Every item, handled or not, then
        // also goes through super.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // While menuOpen is set, all four selection items stay hidden. Otherwise they are hidden
        // first and then shown again according to the fragment's selection state.
        if (menuOpen) {
            menu.findItem(R.id.menu_multi_selection).setVisible(false);
            menu.findItem(R.id.menu_select_all).setVisible(false);
            menu.findItem(R.id.menu_unselect_all).setVisible(false);
            menu.findItem(R.id.menu_exit_multi_selection).setVisible(false);
        } else {
            menu.findItem(R.id.menu_multi_selection).setVisible(false);
            menu.findItem(R.id.menu_select_all).setVisible(false);
            menu.findItem(R.id.menu_unselect_all).setVisible(false);
            menu.findItem(R.id.menu_exit_multi_selection).setVisible(false);

            BaseFragment fragment = getCurrentFragment();
            if (fragment != null && fragment.getHeaderTitle() != null) {
                // In selection mode, exit is shown, and unselect-all and select-all are each shown
                // only when useful. For example, with 3 of 10 items selected, both are visible.
                if (fragment.isSelectionMode()) {
                    menu.findItem(R.id.menu_multi_selection).setVisible(false);
                    menu.findItem(R.id.menu_exit_multi_selection).setVisible(true);
                    if (fragment.isSelectionEmpty())
                        menu.findItem(R.id.menu_unselect_all).setVisible(false);
                    else
                        menu.findItem(R.id.menu_unselect_all).setVisible(true);

                    if (fragment.isAllSelected())
                        menu.findItem(R.id.menu_select_all).setVisible(false);
                    else
                        menu.findItem(R.id.menu_select_all).setVisible(true);
                } else {
                    menu.findItem(R.id.menu_multi_selection).setVisible(true);
                }
            }
        }
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.hidden_files_menu, menu);
        return true;
    }
}
