/*
 * Abstract base activity for screens that list media through a fragment. It runs a bottom action
 * bar, an animated overlay that holds a full-screen gallery preview, and background copy and
 * export tasks that show a progress dialog. Subclasses supply the current fragment and the
 * preview's buttons, and almost every method asks getCurrentFragment first and does nothing when
 * it is null. Button presses go through onButtonSelected to the copy, share, open and wallpaper
 * actions. The tasks report back through onProgress, onFinished, onError and onResult. A
 * recoverable access error is replayed from pendingPath and pendingAction once onActivityResult
 * sees the user's approval.
 */
package com.cyvelor.photovault;

import android.Manifest;
import android.animation.Animator;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.app.RecoverableSecurityException;
import android.app.WallpaperManager;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.util.Pair;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.transition.TransitionManager;

import app.databinding.ActivityBaseBinding;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.customview.DialogCustomViewExtKt;
import com.cyvelor.common.LanguageActivity;
import com.cyvelor.photovault.dialogs.DialogFactory;
import com.cyvelor.photovault.dialogs.FolderChoiceAdapter;
import com.cyvelor.photovault.filesystem.FileOpener;
import com.cyvelor.photovault.fragments.BaseFragment;
import com.cyvelor.photovault.gallery.GalleryView;
import com.cyvelor.photovault.gallery.PhotoSliderAdapter;
import com.cyvelor.photovault.gallery.SelectedPhotosAdapter;
import com.cyvelor.photovault.model.BottomButtonAdapter;
import com.cyvelor.photovault.model.MediaConstants;
import com.cyvelor.photovault.tasks.CopyTask;
import com.cyvelor.photovault.tasks.ExportTask;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.permissionx.guolindev.PermissionX;
import com.permissionx.guolindev.request.ExplainScope;

import util.VersionUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.List;

import kotlin.Unit;

/**
 * The activity is itself the listener for the bottom buttons, CopyTask and ExportTask. Subclasses
 * must provide the preview button list and the current fragment.
 */
public abstract class BaseActivity extends LanguageActivity implements CopyTask.CopyTaskListener,
    BottomButtonAdapter.ButtonClickListener, ExportTask.Callback {
    /**
     * Inflated in onCreate. Every view access goes through it, so no method that touches views may
     * run before onCreate.
     */
    protected ActivityBaseBinding binding;
    /**
     * Request codes that tell the document-tree picker result apart from the recoverable-security
     * intent result in onActivityResult.
     */
    private static final int REQUEST_OPEN_TREE = 1;
    private static final int REQUEST_INTENT_SENDER = 2;
    /**
     * The overlay's translate and scale animator. Both showMenuOverlay and hideMenuOverlay cancel
     * a running one before starting their own. Only the show animation's listener sets it back to
     * null.
     */
    ObjectAnimator overlayAnimator;
    /**
     * At most one task of each kind is tracked. Starting a new one cancels the previous one, and
     * onFinished, onResult or cancelling the progress dialog clears the field.
     */
    CopyTask copyTask;
    ExportTask exportTask;
    /**
     * Written by showMenuOverlay from the anchor view's geometry and read by hideMenuOverlay, so
     * the overlay shrinks back to where it grew from.
     */
    private float startTranslationY, startTranslationX, startScaleY, startScaleX;
    /**
     * True from showMenuOverlay until hideMenuOverlay. It blocks a second show or hide, and
     * together with galleryView it picks whether the bar lists preview or fragment buttons.
     */
    boolean menuOpen = false;
    private static final int MODE_DEFAULT = 0;
    static final int FLAG_ONE = 1;
    static final int FLAG_NONE = 0;
    BottomButtonAdapter bottomButtonsAdapter;
    /**
     * Holds the copy destination folder or the export header title of the last started task.
     * onActivityResult replays pendingAction only while this is non-null.
     */
    String pendingPath;
    /**
     * Says which task to rerun after the user approves a recoverable security exception. It starts
     * as BUTTON_NONE, and each button press, onError and onResult overwrite it.
     */
    MediaConstants.ActionButton pendingAction;
    /**
     * Reused for every bar move. It is re-cloned from the live layout before each edit, so earlier
     * edits never leak into the next one.
     */
    ConstraintSet bottomConstraints = new ConstraintSet();
    /**
     * Lets show and hide skip the layout transition when the bar already sits in the wanted
     * position.
     */
    boolean bottomButtonsShown = false;

    /**
     * Non-null while a preview is open. showPreview sets it, and handleBack or the end of a hide
     * animation with no new preview clears it.
     */
    GalleryView galleryView;

    abstract List<MediaConstants.ActionButton> getPreviewButtons();
    abstract BaseFragment getCurrentFragment();

    /**
     * Fills the bar from the preview buttons only when the overlay is open with a gallery, and
     * from the fragment otherwise. A null list or adapter leaves the current buttons in place.
     */
    private void refreshBottomButtons() {
        BaseFragment frag = getCurrentFragment();
        if(frag == null)
            return;
        List<MediaConstants.ActionButton> buttons = (menuOpen && galleryView != null) ? getPreviewButtons() : frag.getActionButtons();
        if (buttons != null && bottomButtonsAdapter != null)
            bottomButtonsAdapter.setButtons(buttons);
    }

    /**
     * Null when no dialog is open. dismissProgressDialog and the dialog's cancel listener set it
     * back to null.
     */
    private ProgressDialog progressDialog;

    private void dismissProgressDialog()
    {
        // The null check makes repeated dismissal harmless; clearing the field stops
        // updateProgress from touching a closed dialog.
        if(progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Always closes the progress dialog. On Android Q and later, a RecoverableSecurityException's
     * user-action intent is launched under REQUEST_INTENT_SENDER, and an OK result makes
     * onActivityResult rerun pendingAction. Other exceptions, older versions and a
     * SendIntentException stop after the dialog closes.
     */
    private void handleSecurityException(SecurityException ex) {
        if(ex != null) {
            dismissProgressDialog();
            if(VersionUtils.isAtLeastQ()) {
                if(ex instanceof RecoverableSecurityException) {
                    RecoverableSecurityException e = (RecoverableSecurityException) ex;
                    PendingIntent intent = e.getUserAction().getActionIntent();
                    IntentSender sender = intent.getIntentSender();
                    try {
                        startIntentSenderForResult(sender, REQUEST_INTENT_SENDER, null, 0, 0,
                            0, null);
                    }
                    catch(IntentSender.SendIntentException sendEx) {

                    }
                }
            }
        }
    }

    /**
     * The dialog button callbacks return Unit because MaterialDialog takes Kotlin function types.
     */
    private Unit onGrantAccessClick(MaterialDialog dialog) {
        openDocumentTree();
        return Unit.INSTANCE;
    }

    private Unit onCancelAccessClick(MaterialDialog dialog) {
        showMessage(R.string.error);
        return Unit.INSTANCE;
    }

    private void showAccessRationale(ExplainScope scope, List<String> deniedList) {
        // All three rationale helpers show the same rationale text for the denied permissions.
        scope.showRequestReasonDialog(deniedList, getResources().getString(R.string.common_permission_rational), getResources().getString(R.string.common_dialog_ok));
    }

    /**
     * Position 0 is the new-folder entry. Any other position is a folder, and an empty folder name does
     * nothing.
     */
    private Unit onStorageDialogResult(FolderChoiceAdapter adapter, MaterialDialog dialog) {
        if(adapter.getSelectedPosition() == 0) {
            showNewFolderDialog();
        }
        else {
            String selectedFolder = adapter.getSelectedFolder();
            if(TextUtils.isEmpty(selectedFolder)) {
                return Unit.INSTANCE;
            }
            // The chosen folder becomes the destination of a copy of the current selection.
            startTaskForPath(selectedFolder);
        }
        return Unit.INSTANCE;
    }

    private Unit onRetryAccessClick(MaterialDialog dialog) {
        openDocumentTree();
        return Unit.INSTANCE;
    }

    /**
     * Resetting the fail count to 0 sends the next NO_SD_CARD_PERMISSION result back to the access
     * dialog instead of the retry dialog. The export is started again with continueCopy set to
     * true.
     */
    private Unit onUseInternalStorageClick(MaterialDialog dialog) {
        AppPreferences.setUnlockFailCount(this, 0);
        startExportTask(true);
        return Unit.INSTANCE;
    }

    /**
     * The outcome is not acted on. The user has to start the action again after granting.
     */
    private static void onPermissionResult(boolean allGranted, List<String> grantedList, List<String> deniedList) {
    }

    private void updateProgress(int percentage) {
        if(progressDialog != null) {
            // The title doubles as a percentage readout. For example, 42 shows "42%" and fills 42
            // of the bar's maximum of 100 set in showProgressDialog.
            progressDialog.setTitle(percentage + "%");
            progressDialog.setProgress(percentage);
        }
    }

    /**
     * The steps run in order: check the selection, open the dialog, cancel any earlier copy, then
     * record the folder. pendingPath is set before the task starts, so a security exception raised
     * by the task can be replayed into the same folder.
     */
    private void startCopyTask(String folder, boolean fromMediaStore) {
        BaseFragment frag = getCurrentFragment();
        if(frag == null)
            return;
        List<String> selectedPaths = frag.getSelectedPaths();
        if(selectedPaths == null || selectedPaths.size() == 0) {
            showMessage(R.string.no_item_selected);
            return;
        }
        showProgressDialog();

        // cancel(false) asks the old task to stop without interrupting its thread.
        if(copyTask != null)
            copyTask.cancel(false);
        pendingPath = folder;
        copyTask = new CopyTask(this, folder, fromMediaStore, StorageUtils.getStoragePaths(this));
        // THREAD_POOL_EXECUTOR lets this copy run alongside other AsyncTasks instead of queuing on
        // the default serial executor.
        copyTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, selectedPaths);
    }

    private void openDocumentTree() {
        // The picked tree URI is handled in onActivityResult under REQUEST_OPEN_TREE.
        startActivityForResult(new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE), REQUEST_OPEN_TREE);
    }

    private static void onWritePermissionResult(boolean allGranted, List<String> grantedList, List<String> deniedList) {
    }

    private void showWriteRationale(ExplainScope scope, List<String> deniedList) {
        scope.showRequestReasonDialog(deniedList, getResources().getString(R.string.common_permission_rational), getResources().getString(R.string.common_dialog_ok));
    }

    private static void onReadPermissionResult(boolean allGranted, List<String> grantedList, List<String> deniedList) {
    }

    private void showReadRationale(ExplainScope scope, List<String> deniedList) {
        scope.showRequestReasonDialog(deniedList, getResources().getString(R.string.common_permission_rational), getResources().getString(R.string.common_dialog_ok));
    }

    /**
     * The bar is judged by whether the active source offers any buttons, not by counting selected
     * items. It uses the same source choice as refreshBottomButtons.
     */
    private boolean hasSelectedItems() {
        BaseFragment frag = getCurrentFragment();
        if(frag == null)
            return false;
        List<MediaConstants.ActionButton> buttons = (menuOpen && galleryView != null) ? getPreviewButtons() : frag.getActionButtons();
        return buttons != null && buttons.size() != 0;
    }

    public void updateBottomBar() {
        if(hasSelectedItems())
            showBottomButtons();
        else
            hideBottomButtons();
    }

    public void selectPath(String path, boolean selected) {
        if(galleryView != null)
            galleryView.updateSelectedList(path, selected);
    }

    /**
     * Updates the gallery's own selection state and then its selected list through selectPath.
     * Without a preview, both steps do nothing.
     */
    public void toggleSelection(String path, boolean selected) {
        if(galleryView != null)
            galleryView.updateSelection(path, selected);
        selectPath(path, selected);
    }

    /**
     * Slides the bar out by pinning its top to the root's bottom. beginDelayedTransition must come
     * before applyTo so the constraint change is animated rather than applied at once.
     */
    public void hideBottomButtons() {
        if(bottomButtonsShown) {
            TransitionManager.beginDelayedTransition(binding.contraintRoot);
            bottomConstraints.clone(binding.contraintRoot);
            bottomConstraints.clear(R.id.bottom_buttons_list, ConstraintSet.BOTTOM);
            bottomConstraints.connect(R.id.bottom_buttons_list, ConstraintSet.TOP, R.id.contraint_root,
                ConstraintSet.BOTTOM);
            bottomConstraints.applyTo(binding.contraintRoot);
            bottomButtonsShown = false;
        }
    }

    public void showBottomButtons() {
        // The buttons are refreshed even when the bar is already shown, so its content follows the
        // current preview or fragment state.
        refreshBottomButtons();
        if(!bottomButtonsShown) {
            TransitionManager.beginDelayedTransition(binding.contraintRoot);
            bottomConstraints.clone(binding.contraintRoot);
            bottomConstraints.clear(R.id.bottom_buttons_list, ConstraintSet.TOP);
            bottomConstraints.connect(R.id.bottom_buttons_list, ConstraintSet.BOTTOM, R.id.contraint_root,
                ConstraintSet.BOTTOM);
            bottomConstraints.applyTo(binding.contraintRoot);
            bottomButtonsShown = true;
        }
    }

    @Override
    public Context getContext() {
        // Returns the activity itself, which serves as the Context for code that asks this object
        // for one.
        return this;
    }

    private void updateOverlayColorIn(ValueAnimator animation) {
        binding.overlayContainer.setBackgroundColor((Integer)animation.getAnimatedValue());
    }

    /**
     * Reverses showMenuOverlay. The overlay animates from full size and zero offset back to the
     * stored anchor start values while its background fades from the main color to white over 300
     * ms.
     */
    void hideMenuOverlay() {
        if(!menuOpen)
            return;
        if(overlayAnimator != null && overlayAnimator.isRunning())
            overlayAnimator.cancel();

        // menuOpen is cleared before showBottomButtons below, so the bar is refilled from the
        // fragment's buttons rather than getPreviewButtons.
        menuOpen = false;
        int mainColor = getResources().getColor(R.color.main_bg_color);
        ValueAnimator animator = ValueAnimator.ofObject(new ArgbEvaluator(), mainColor, Color.WHITE);
        animator.setDuration(300);
        animator.addUpdateListener(valueAnimator -> updateOverlayColorIn(valueAnimator));
        animator.start();
        // Pivot values are in pixels, so 0.5 places the pivot at the overlay's top-left corner.
        // The stored translations are measured against that corner.
        binding.overlayContainer.setPivotX(0.5f);
        binding.overlayContainer.setPivotY(0.5f);

        PropertyValuesHolder translationY = PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, 0, startTranslationY);
        PropertyValuesHolder translationX = PropertyValuesHolder.ofFloat(View.TRANSLATION_X, 0, startTranslationX);
        PropertyValuesHolder scaleX = PropertyValuesHolder.ofFloat(View.SCALE_X, 1, startScaleX);
        PropertyValuesHolder scaleY = PropertyValuesHolder.ofFloat(View.SCALE_Y, 1, startScaleY);

        overlayAnimator = ObjectAnimator.ofPropertyValuesHolder(binding.overlayContainer,
            translationX, translationY, scaleX, scaleY);
        overlayAnimator.setDuration(300);
        overlayAnimator.addListener(new Animator.AnimatorListener() {
            // The views of the preview this hide closes. A preview opened meanwhile adds its own
            // after them.
            final int closingViews = binding.overlayContainer.getChildCount();

            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // A preview opened while this one was closing cancels the hide: only the closed
                // preview's views go, and the new one keeps the overlay.
                if (galleryView != null) {
                    binding.overlayContainer.removeViews(0, closingViews);
                    return;
                }
                // Resets the overlay fully, hiding it and restoring identity translation and
                // scale, so the next showMenuOverlay starts from a clean state.
                binding.overlayContainer.removeAllViews();
                binding.overlayContainer.setVisibility(View.INVISIBLE);

                binding.overlayContainer.setTranslationX(0);
                binding.overlayContainer.setTranslationY(0);
                binding.overlayContainer.setScaleX(1);
                binding.overlayContainer.setScaleY(1);
                galleryView = null;
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        } );
        overlayAnimator.start();

        BaseFragment frag = getCurrentFragment();
        // The bar comes back only while the fragment is still in selection mode. Otherwise it
        // stays as it was.
        if(frag != null && frag.isSelectionMode())
            showBottomButtons();

        // Rebuilds the toolbar menu so its items match the closed-overlay state.
        invalidateOptionsMenu();
    }

    private void updateOverlayColorOut(ValueAnimator animation) {
        binding.overlayContainer.setBackgroundColor((Integer)animation.getAnimatedValue());
    }

    /**
     * Grows the overlay from the anchor view's bounds to fill its container over 300 ms while the
     * background color animates from a fixed color value to the menu color.
     */
    void showMenuOverlay(View v) {
        if(menuOpen)
            return;
        if(overlayAnimator != null && overlayAnimator.isRunning())
            overlayAnimator.cancel();

        menuOpen = true;
        binding.overlayContainer.setVisibility(View.VISIBLE);

        int menuColor = getResources().getColor(R.color.menu_bg_color);
        ValueAnimator animator = ValueAnimator.ofObject(new ArgbEvaluator(), -13682855, menuColor);
        animator.setDuration(300);
        animator.addUpdateListener(valueAnimator -> updateOverlayColorOut(valueAnimator));
        animator.start();

        binding.overlayContainer.setPivotX(0.5f);
        binding.overlayContainer.setPivotY(0.5f);

        int location[] = new int[2];
        v.getLocationOnScreen(location);
        int containerLocation[] = new int[2];
        binding.overlayContainer.getLocationOnScreen(containerLocation);
        // Example: an anchor 270 by 270 px at screen (40, 600) and a 1080 by 1800 container at
        // screen y 200 give translationY 400, translationX 40, scaleX 0.25 and scaleY 0.15.
        startTranslationY = location[1] - containerLocation[1];
        PropertyValuesHolder translationY = PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, startTranslationY, 0);
        // Unlike Y, the X start is the anchor's raw screen x, with no container offset subtracted.
        startTranslationX = location[0];
        PropertyValuesHolder translationX = PropertyValuesHolder.ofFloat(View.TRANSLATION_X, startTranslationX, 0);
        // Float division by a zero measured width or height gives an infinite scale rather than
        // throwing.
        startScaleX = (float)v.getWidth() / binding.overlayContainer.getMeasuredWidth();
        PropertyValuesHolder scaleX = PropertyValuesHolder.ofFloat(View.SCALE_X, startScaleX, 1);
        startScaleY = (float)v.getHeight() / binding.overlayContainer.getMeasuredHeight();
        PropertyValuesHolder scaleY = PropertyValuesHolder.ofFloat(View.SCALE_Y, startScaleY, 1);

        overlayAnimator = ObjectAnimator.ofPropertyValuesHolder(binding.overlayContainer,
            translationX, translationY, scaleX, scaleY);
        overlayAnimator.setDuration(300);
        overlayAnimator.start();

        // The listener is added after start, but the end and cancel callbacks still fire. They
        // clear overlayAnimator so a later hide sees no running animator.
        overlayAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                overlayAnimator = null;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                overlayAnimator = null;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        } );
        // galleryView must be non-null here, and showPreview sets it before calling. The
        // bottom bar is hidden so it does not cover the gallery's selected list.
        if(galleryView.isSelectedListShown())
            hideBottomButtons();

        // Rebuilds the toolbar menu for the open-overlay state.
        invalidateOptionsMenu();
    }

    // With more than one storage volume, asks for SD card access if it has not been granted yet
    protected boolean checkStorageAccess() {
        // Nothing is checked when fewer than two storage paths exist. Otherwise only the first SD
        // card path is tested.
        String[] allPaths = StorageUtils.getStoragePaths(this);
        if(allPaths != null && allPaths.length >= 2) {
            String[] paths = StorageUtils.getSdCardPaths(this);
            if(paths != null && paths.length >= 1) {
                // Any access state other than 1 opens the access dialog and returns false, and the
                // caller should then stop.
                if(1 != StorageUtils.getAccessState(paths[0], this)) {
                    showAccessDialog(getVolumeDescription(paths[0]));
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * On Android N and later, the storage volume's user-visible description is tried first. A null
     * volume, an empty description or any exception falls back to matching against the storage
     * roots.
     */
    String getVolumeDescription(String path) {
        if(VersionUtils.isAtLeastN()) {
            try {
                StorageManager manager = (StorageManager)getSystemService(STORAGE_SERVICE);
                StorageVolume volume = manager.getStorageVolume(new File(path));
                if(volume != null) {
                    String description = volume.getDescription(this);
                    if(!TextUtils.isEmpty(description))
                        return description;
                }
            }
            catch(Exception ex) {

            }
        }
        String[] paths = StorageUtils.getStoragePaths(this);
        if(paths != null) {
            // The path is replaced by each storage root it starts with, and each later root is
            // compared against the shortened value. Example: "/storage/X/DCIM/a.jpg" with roots
            // "/storage/emulated/0" and "/storage/X" returns "/storage/X". If no root matches, the
            // path comes back unchanged.
            for (String candidate : paths) {
                if (path.startsWith(candidate))
                    path = candidate;
            }
        }
        return path;
    }

    /**
     * Explains that SD card access is needed, naming the volume. OK opens the document-tree
     * picker, and Cancel shows an error snackbar.
     */
    public void showAccessDialog(String folderName) {
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.lexadrawer, null);
        TextView description = layout.findViewById(R.id.description);
        description.setText(getString(R.string.needs_access_summary) + "SD Card(" + folderName + ")" + getString(R.string.needs_access_summary1));
        ImageView operateIcon = layout.findViewById(R.id.icon);
        operateIcon.setImageResource(R.drawable.sd_operate_step);
        MaterialDialog dialog = new MaterialDialog(this, MaterialDialog.getDEFAULT_BEHAVIOR());
        dialog.title(R.string.needs_access, null).positiveButton(R.string.common_dialog_ok, null, d -> {
            return onGrantAccessClick(d);
        }).negativeButton(R.string.common_dialog_cancel, null, d -> {
            return onCancelAccessClick(d);
        });
        DialogCustomViewExtKt.customView(dialog, null, layout, true, false, false, false).show();
    }

    /**
     * Back closes the overlay first, then lets a fragment in select-all mode update the bar, and
     * only otherwise finishes. galleryView is cleared first so updateBottomBar reads the
     * fragment's buttons.
     */
    protected void handleBack() {
        if(galleryView != null) {
            galleryView = null;
            hideMenuOverlay();
            updateBottomBar();
            return;
        }
        BaseFragment frag = getCurrentFragment();
        if(frag != null) {
            try {
                // A fragment that consumes back only refreshes the bar. A fragment that throws is
                // reported to Crashlytics and treated as not consuming it, so the activity
                // finishes.
                if(frag.handleBack()) {
                    updateBottomBar();
                    return;
                }
            }
            catch (Exception ex) {
                FirebaseCrashlytics.getInstance().recordException(ex);
            }
        }
        finish();
    }

    /**
     * A null or empty name is ignored without a message. Otherwise the first forbidden character
     * found, in array order, is reported. Example: "a:b" reports ":". Only a name with none of
     * them starts the copy into that folder.
     */
    public void validateFolderName(String name) {
        String[] invalidMarks = {"|", "\\", "?", "*", "<", "\"", ":", ">"};
        if (TextUtils.isEmpty(name)) {
            return;
        }
        for (String invalidMark : invalidMarks) {
            // A lastIndexOf of 0 or more just means the character occurs somewhere in the name.
            if (name.lastIndexOf(invalidMark) >= 0) {
                showMessageText(getResources().getString(R.string.invalid_folder_name, invalidMark));
                return;
            }
        }
        startTaskForPath(name);
    }

    void openFileExternally()
    {
        try {
            BaseFragment frag = getCurrentFragment();
            if (frag == null)
                return;
            String path = null;
            String mimeType = "*/*";
            if (galleryView != null)
                path = galleryView.getCurrentPath();
            else {
                List<Pair<String, String>> filesList = frag.getDetailPairs();
                if (filesList != null) {
                    if (filesList.size() != 1)
                        return;
                    path = filesList.get(0).first;
                    mimeType = filesList.get(0).second;
                } else
                    return;
            }

            Uri uri;
            if (frag.isFromMediaStore()) {
                // For MediaStore fragments the path is a MediaStore id. A non-numeric value
                // throws and is reported as no handling app.
                long mediaId = Long.parseLong(path);
                uri = ContentUris.withAppendedId(MediaStore.Files.getContentUri("external"), mediaId);
            } else {
                File file = new File(path);
                // The FileProvider authority is the package name, so the manifest's provider must
                // be declared under that authority.
                uri = FileProvider.getUriForFile(this, getPackageName(), file);
            }

            FileOpener.openUriWithMime(this, uri, mimeType, AppPreferences.getPreferences(this));
        }
        catch(Exception ex) {
            // Every exception, including a bad MediaStore id or a path outside the provider's
            // roots, is reported as no app to handle the file.
            showMessage(R.string.no_apps_to_handle);
        }
    }

    void shareSelected()
    {
        BaseFragment frag = getCurrentFragment();
        if(frag == null)
            return;
        List<Pair<String, String>> filesList = frag.getDetailPairs();
        // Shares every detail pair of the fragment. A null or empty list does nothing.
        if(filesList != null && filesList.size() != 0)
            StorageUtils.shareFiles(filesList, this, frag.isFromMediaStore());
    }

    @Override
    public void onFileSkipped(String currentPath) {
        // A skipped SD card file closes the dialog and asks for tree access. A skip elsewhere
        // requests the storage permissions and leaves the progress dialog open.
        if(StorageUtils.isOnSdCard(new File(currentPath), this)) {
            dismissProgressDialog();
            showAccessDialog(getVolumeDescription(currentPath));
        }
        else {
            PermissionX.init(this).permissions(Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .onExplainRequestReason((scope, deniedList) -> {
                    showAccessRationale(scope, deniedList);
                }).request((allGranted, grantedList, deniedList) -> {
                onPermissionResult(allGranted, grantedList, deniedList);
            });
        }
    }

    @Override
    public void onProgress(int percentage, String id) {
        // Each finished item is deselected, so the fragment's selection shrinks to the items still
        // pending.
        updateProgress(percentage);
        BaseFragment frag = getCurrentFragment();
        if(frag != null)
            frag.deselectItem(id);
    }

    @Override
    public void onFinished(boolean hasError) {
        // Clears the task and refreshes both the bar and the fragment's data before any error
        // snackbar appears.
        dismissProgressDialog();
        copyTask = null;
        updateBottomBar();
        refreshFragment();
        if(hasError)
            showMessage(R.string.lock_error);
    }

    @Override
    public void onError(SecurityException ex) {
        // Marks the copy for replay, so an approved recoverable exception restarts it into
        // pendingPath.
        pendingAction = MediaConstants.ActionButton.BUTTON_LOCK;
        handleSecurityException(ex);
    }

    protected void refreshFragment() {
        BaseFragment frag = getCurrentFragment();
        if(frag != null)
            frag.refreshData();
    }

    /**
     * A null result means the export finished, so the screen is reset. A SecurityException is
     * handed to the recoverable flow with BUTTON_UNLOCK pending, so granting it reruns
     * startExportTask(false).
     */
    @Override
    public void onResult(ExportTask.ExportResult result) {
        if(result == null) {
            dismissProgressDialog();
            exportTask = null;
            updateBottomBar();
            refreshFragment();
            return;
        }
        if(result.getError() != null) {
            pendingAction = MediaConstants.ActionButton.BUTTON_UNLOCK;
            handleSecurityException(result.getError());
            return;
        }
        // SD permission failures are counted. With a count of 0 or 1, an SD path raises the count
        // and shows the access dialog. Once the count exceeds 1, for example on the third failure
        // after 0 then 1 then 2, the retry dialog appears instead.
        if(result.getErrorType() == ExportTask.ExportResult.ErrorType.NO_SD_CARD_PERMISSION) {
            dismissProgressDialog();
            int times = AppPreferences.getUnlockFailCount(this);
            if(times > 1) {
                showRetryDialog();
                return;
            }
            File file = new File(result.getPath());
            if(StorageUtils.isOnSdCard(file, this)) {
                AppPreferences.setUnlockFailCount(this, times + 1);
                showAccessDialog(getVolumeDescription(result.getPath()));
            }
            else {
                PermissionX.init(this).permissions(Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .onExplainRequestReason((scope, deniedList) -> {
                        showWriteRationale(scope, deniedList);
                    }).request((allGranted, grantedList, deniedList) -> {
                    onWritePermissionResult(allGranted, grantedList, deniedList);
                });
            }
            return;
        }
        // When neither a security error nor the SD case applies, missing storage permissions are
        // requested. With both granted, the only remaining report is that phone storage is
        // unavailable.
        if(!PermissionX.isGranted(this, Manifest.permission.READ_EXTERNAL_STORAGE) ||
            !PermissionX.isGranted(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            PermissionX.init(this).permissions(Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .onExplainRequestReason((scope, deniedList) -> {
                    showReadRationale(scope, deniedList);
                }).request((allGranted, grantedList, deniedList) -> {
                onReadPermissionResult(allGranted, grantedList, deniedList);
            });
            return;
        }
        showMessage(R.string.phone_storage_not_available);
    }

    /**
     * Needs the gallery's current item or exactly one selected image. A fragment without a single
     * selected image does nothing.
     */
    void setAsWallpaper() {
        BaseFragment frag = getCurrentFragment();
        if(frag == null)
            return;
        String path = null;
        if(galleryView != null)
            path = galleryView.getCurrentPath();
        else if(frag.isSingleImageSelected()) {
            List<String> items = frag.getSelectedPaths();
            if(items.size() != 1)
                return;
            path = items.get(0);
        }
        else
            return;
        boolean fromMediaStore = frag.isFromMediaStore();
        try {
            Uri uri;
            if(fromMediaStore) {
                // For MediaStore fragments the path is a numeric MediaStore id. A non-numeric
                // value throws and ends in the failure message.
                long mediaId = Long.parseLong(path);
                uri = ContentUris.withAppendedId(MediaStore.Files.getContentUri("external"), mediaId);
            }
            else {
                File file = new File(path);
                uri = FileProvider.getUriForFile(this, getPackageName(), file);
            }

            // Android Q and later set the wallpaper directly from the image stream. Older versions
            // offer an ATTACH_DATA chooser and set it directly only if launching the chooser
            // throws.
            if(VersionUtils.isAtLeastQ()) {
                WallpaperManager manager = WallpaperManager.getInstance(this);
                // The stream is closed once the wallpaper is set.
                try(InputStream in = fromMediaStore ? getContentResolver().openInputStream(uri) : new FileInputStream(path)) {
                    manager.setStream(in);
                }
                showMessage(R.string.set_wallpaper_succeeded);
            }
            else {
                try {
                    Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.setDataAndType(uri, "image/*");
                    intent.putExtra("mimeType", "image/*");
                    // setFlags replaces any earlier flags. The read grant is added only for
                    // FileProvider URIs, not MediaStore ones.
                    if(!fromMediaStore)
                        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    Intent chooser = Intent.createChooser(intent, getResources().getString(R.string.main_button_wallpaper));
                    startActivity(chooser);
                }
                catch(Exception ex) {
                    WallpaperManager manager = WallpaperManager.getInstance(this);
                    // The stream is closed once the wallpaper is set.
                    try(InputStream in = fromMediaStore ? getContentResolver().openInputStream(uri) : new FileInputStream(path)) {
                        manager.setStream(in);
                    }
                    showMessage(R.string.set_wallpaper_succeeded);
                }

            }
        }
        catch(Exception ex) {
            // Any failure, whether a bad id, a missing file or a stream or wallpaper error, shows
            // the failure message.
            showMessage(R.string.set_wallpaper_failed);
        }
    }

    void showStorageOptions() {
        // The same adapter is handed to the result callback so it can read the position and folder
        // the user picked.
        FolderChoiceAdapter adapter = new FolderChoiceAdapter(this);
        DialogFactory.showFolderChoiceDialog(this, d -> {
            return onStorageDialogResult(adapter, d);
        }, adapter);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                 Intent resultData) {
        super.onActivityResult(requestCode, resultCode, resultData);
        // Any non-OK result is ignored, so a declined approval leaves pendingPath and
        // pendingAction as they were.
        if (resultCode != Activity.RESULT_OK)
            return;

        if(requestCode == REQUEST_OPEN_TREE) {
            // The result data contains a URI for the document or directory that
            // the user selected.
            Uri uri = resultData.getData();
            if (uri != null) {
                // The tree URI is saved and its persistable read and write grant is taken, so
                // access survives process restarts.
                AppPreferences.setSdPermissionUri(this, uri.toString());
                final int takeFlags = Intent.FLAG_GRANT_READ_URI_PERMISSION
                    | Intent.FLAG_GRANT_WRITE_URI_PERMISSION;
                getContentResolver().takePersistableUriPermission(uri, takeFlags);
            }
        }
        else if(requestCode == REQUEST_INTENT_SENDER && RESULT_OK == resultCode) {
            if(pendingPath != null) {
                // Only BUTTON_LOCK and BUTTON_UNLOCK are replayed. Any other pendingAction does
                // nothing here.
                if (pendingAction == MediaConstants.ActionButton.BUTTON_LOCK) {
                    startTaskForPath(pendingPath);
                } else if (pendingAction == MediaConstants.ActionButton.BUTTON_UNLOCK) {
                    startExportTask(false);
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The binding must be set before anything else, because every later view access goes
        // through it.
        binding = ActivityBaseBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        overlayAnimator = null;
        pendingAction = MediaConstants.ActionButton.BUTTON_NONE;

        RecyclerView buttonsList = findViewById(R.id.bottom_buttons_list);
        bottomButtonsAdapter = new BottomButtonAdapter(this, this);
        buttonsList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        buttonsList.setAdapter(bottomButtonsAdapter);

        setSupportActionBar(binding.toolbar);
        Toolbar toolbar = findViewById(R.id.toolbar);
        // The toolbar navigation button follows the same path as the back key.
        toolbar.setNavigationOnClickListener(v -> {onNavigationClick(v);});
        toolbar.setOverflowIcon(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_menu));
    }

    private void onNavigationClick(View view) {
        handleBack();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Closes a progress dialog still open when the activity is destroyed.
        dismissProgressDialog();
    }

    /**
     * The bottom bar of the screens that list the device's media; HiddenFilesActivity has its own.
     */
    @Override
    public void onButtonSelected(MediaConstants.ActionButton item) {
        // pendingAction is recorded before dispatch, so a security exception raised by the started
        // task knows what to replay. The trash action copies the selection into a fixed folder
        // name, and unhandled buttons do nothing.
        pendingAction = item;
        switch (item) {
            case BUTTON_OPEN:
                openFileExternally();
                break;
            case BUTTON_MOVE_TO_TRASH:
                startTaskForPath("trash82LSAFYD");
                break;
            case BUTTON_LOCK:
                showStorageOptions();
                break;
            case BUTTON_SHARE:
                shareSelected();
                break;
            case BUTTON_SET_AS_WALLPAPER:
                setAsWallpaper();
                break;
            default:
                break;
        }
    }

    /**
     * galleryView and its view must be added before showMenuOverlay, which reads both.
     * Anything it throws is swallowed.
     */
    public void showPreview(View anchor, PhotoSliderAdapter.PhotoActionListener listener,
                            SelectedPhotosAdapter.SelectedListener sliderListener, List<PhotoSliderAdapter.PhotoItem> photos,
                            List<String> selectedPaths, boolean selectedListShown,
                            int linePhotos, boolean immediateMode) {
        // The app bar is expanded before the overlay is measured for the grow animation.
        binding.appBar.setExpanded(true);

        galleryView = GalleryView.create(listener, sliderListener, this, photos, selectedPaths,
            selectedListShown, linePhotos, immediateMode);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT);
        // The gallery fills the overlay. Its view is added after any views a closing preview still
        // holds, which the hide animation's end handler removes.
        binding.overlayContainer.addView(galleryView.getView(), params);

        try {
            showMenuOverlay(anchor);
        }
        catch(Throwable ex) {
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed and routed through handleBack. Other keys return false without
        // calling the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleBack();
            return true;
        }
        return false;
    }

    /**
     * Offers three choices: Cancel does nothing, Retry opens the tree picker again, and the
     * internal storage option resets the fail count and exports with continueCopy true.
     */
    void showRetryDialog() {
        new MaterialDialog(this, MaterialDialog.getDEFAULT_BEHAVIOR()).title(R.string.needs_access, null)
            .message(R.string.failed_multiple_times_prompt, null, null)
            .neutralButton(R.string.common_dialog_cancel, null, null)
            .positiveButton(R.string.dlg_retry, null, d -> {
                return onRetryAccessClick(d);
            }).negativeButton(R.string.use_internal_storage, null, d -> {
            return onUseInternalStorageClick(d);
        }).show();
    }

    public void showProgressDialog() {
        // Each call creates a new dialog and points progressDialog at it. updateProgress later
        // replaces the loading title with a percentage.
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.getWindow().setBackgroundDrawable(getResources().getDrawable(R.drawable.dlg_bg));
        progressDialog.setTitle(R.string.progress_dialog_loading);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMax(100);
        progressDialog.setCancelable(true);
        // User cancellation stops whichever task is running without interrupting it, and drops the
        // dialog reference so later progress updates are ignored.
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if(copyTask != null) {
                    try {
                        copyTask.cancel(false);
                        copyTask = null;
                        progressDialog = null;
                    }
                    catch(Throwable ex) {
                    }
                }
                if(exportTask != null) {
                    try {
                        exportTask.cancel(false);
                        exportTask = null;
                        progressDialog = null;
                    }
                    catch(Throwable ex) {
                    }
                }
            }
        });
        progressDialog.show();
    }

    public void showMessage(int id) {
        // All snackbars anchor on the constraint root, the same view the bottom bar transitions
        // run on.
        Snackbar.make(binding.contraintRoot, id, Snackbar.LENGTH_SHORT).show();
    }

    public void showMessageText(String msg) {
        Snackbar.make(binding.contraintRoot, msg, Snackbar.LENGTH_SHORT).show();
    }

    public void showActionSnackbar(int msgId, int actionStringId, View.OnClickListener listener) {
        Snackbar.make(binding.contraintRoot, msgId, Snackbar.LENGTH_INDEFINITE)
            .setAction(actionStringId, listener).show();
    }

    /**
     * A MediaStore fragment lists MediaStore entries, so the copy reads from the MediaStore
     * rather than from file paths.
     */
    public void startTaskForPath(String name) {
        BaseFragment frag = getCurrentFragment();
        if(frag == null)
            return;
        startCopyTask(name, frag.isFromMediaStore());
    }

    /**
     * The export destination is the fragment's header title, stored in pendingPath so an approved
     * security exception can rerun the export. A null title or an empty selection stops before the
     * dialog opens.
     */
    public void startExportTask(boolean continueCopy) {
        BaseFragment frag = getCurrentFragment();
        if(frag == null)
            return;
        pendingPath = frag.getHeaderTitle();
        if(pendingPath == null)
            return;
        List<String> selectedPaths = frag.getSelectedPaths();
        if(selectedPaths == null || selectedPaths.size() == 0) {
            showMessage(R.string.no_item_selected);
            return;
        }
        showProgressDialog();

        // An earlier export is cancelled without interruption before the new one starts on the
        // thread pool.
        if(exportTask != null)
            exportTask.cancel(false);
        exportTask = new ExportTask(this, pendingPath, continueCopy);
        exportTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, selectedPaths);
    }


    public void showNewFolderDialog() {
        // Opens the name input dialog built by DialogFactory with this activity.
        DialogFactory.showNameInputDialog(this);
    }

}
