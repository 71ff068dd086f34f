/*
 * Shows locked files in a three-column grid fed by the folder list LiveData of
 * LockedFilesViewModel. Each emission either creates the LockedFilesAdapter or hands it the new
 * list, so one adapter keeps the opened folder, the selection and the selection mode across
 * reloads. The host BaseActivity is told of changes through the listener callbacks, which refresh
 * its options menu or bottom bar. It then asks the fragment for the header title, selected paths
 * and action buttons, and each of these reads from the adapter. The list is reloaded on every
 * resume and on refreshData.
 */
package com.cyvelor.photovault.fragments;

import android.app.AlertDialog;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.core.util.Pair;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvelor.photovault.BaseActivity;
import com.cyvelor.photovault.R;
import com.cyvelor.photovault.AppPreferences;
import com.cyvelor.photovault.MediaUtils;
import com.cyvelor.photovault.db.LockedMediaDb;
import com.cyvelor.photovault.filesystem.FileOpener;
import com.cyvelor.photovault.gallery.PhotoSliderAdapter;
import com.cyvelor.photovault.gallery.SelectedPhotosAdapter;
import com.cyvelor.photovault.model.LockedFilesAdapter;
import com.cyvelor.photovault.model.LockedFilesViewModel;
import com.cyvelor.photovault.model.MediaConstants;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LockedFilesFragment extends BaseFragment implements LockedFilesAdapter.SelectionListener, SelectedPhotosAdapter.SelectedListener {
    private LockedFilesViewModel viewModel;
    /**
     * Null until the first list arrives; most guarded methods return early or a default while it
     * is null.
     */
    LockedFilesAdapter adapter;

    public LockedFilesFragment() {
        System.out.println("ok");
    }

    /**
     * setAdapter runs on every emission, not only on creation, because a recreated view has a new
     * RecyclerView that must be given the surviving adapter.
     */
    private void bindAdapter(RecyclerView recyclerView, List items) {
        if (adapter == null) {
            adapter = new LockedFilesAdapter(this, items, getContext());
        } else {
            adapter.setItems(items);
        }
        recyclerView.setAdapter(adapter);
    }

    /**
     * Modal dialog titled with the app name; because it is not cancelable, only the OK button
     * dismisses it.
     */
    private void showErrorDialog(CharSequence message) {
        new AlertDialog.Builder(getContext())
                .setTitle(getResources().getText(R.string.audio_cutter_app_name))
                .setMessage(message)
                .setPositiveButton(R.string.common_dialog_ok, null)
                .setCancelable(false)
                .show();
    }



    @Override
    public void selectAll() {
        if (adapter == null) return;
        adapter.selectAll();
    }

    @Override
    public void setSelectMode(boolean select) {
        if (adapter == null) return;
        adapter.setSelectionMode(select);
    }


    @Override
    public void clearSelection() {
        if (adapter == null) return;
        adapter.clearSelection();
    }

    @Override
    public void onStateChanged() {
        AppCompatActivity activity = getBaseActivity();
        if (activity == null) return;
        activity.invalidateOptionsMenu();
    }

    @Override
    public void onItemToggled(int position, boolean longClick) {
        BaseActivity activity = getBaseActivity();
        if (activity == null) return;
        activity.updateBottomBar();
    }

    @Override
    public void onItemRemoved(String path) {
        // The adapter flag is cleared before the activity is told, so both selection records drop
        // the same path.
        adapter.setSelected(path,false);
        BaseActivity activity = getBaseActivity();
        if (activity == null) return;
        activity.toggleSelection(path, false);
    }

    /**
     * While selecting inside a folder, this previews the selected items. Otherwise the file at
     * path is opened through a FileProvider URI whose authority is the package name, so the
     * external viewer receives a content URI rather than a raw file path.
     */
    @Override
    public void onItemClick(View clickedView, int position, String path) {
        BaseActivity activity = getBaseActivity();
        if (activity == null) return;
        List<PhotoSliderAdapter.PhotoItem> items = adapter.getSelectedMediaInfos();
        // A null list stops both branches, so even opening a single file needs the adapter to
        // supply selected media infos.
        if (items == null) return;

        if (adapter.isSelectingInFolder()) {
            activity.showPreview(clickedView, this, this, items, adapter.getSelectedNames(), false, position, adapter.isSelectingInFolder());
            activity.updateBottomBar();
        } else {
            File file = new File(path);
            Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName(), file);
            // The MIME type comes from LockedMediaDb by path, because a raw file has no resolver
            // entry to query.
            String mimeType = LockedMediaDb.getMimeType(path);
            FileOpener.openUriWithMime(activity, uri, mimeType, AppPreferences.getPreferences(activity));
        }
    }

    @Override
    public void onItemSelectionChanged(String path, boolean selected) {
        // Here path is a file path as given, not a numeric id, and the adapter is updated before
        // BaseFragment's own handling runs.
        adapter.setSelected(path, selected);
        super.onItemSelectionChanged(path, selected);
    }

    @Override
    public void onFolderChanged() {
        // Get reference to the views within the fragment's root view
        View rootView = getView();
        if (rootView == null) return;

        TextView emptyView = rootView.findViewById(R.id.tv_no_data);
        if (emptyView == null) return;

        if (adapter == null) {
            return;
        }

        // Adjust visibility based on whether the adapter has items
        if (adapter.getItemCount() > 0) {
            // INVISIBLE keeps the label's layout space while items are shown; the method silently
            // does nothing without a view, the label or an adapter.
            emptyView.setVisibility(View.INVISIBLE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The adapter is reset only here, not in onCreateView, so a view rebuilt while the
        // fragment survives reuses the existing adapter and its selection.
        adapter = null; // fresh start
        // Create ViewModel
        viewModel = new ViewModelProvider(this).get(LockedFilesViewModel.class);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view = inflater.inflate(com.cyvelor.photovault.R.layout.group_by_album_fragment, container, false);

        // Bind views
        RecyclerView recyclerView = view.findViewById(com.cyvelor.photovault.R.id.audio_list);

        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 3) ;
        recyclerView.setLayoutManager(gridLayoutManager);

        // Create the observer which updates the UI.
        final Observer<List> foldersObserver = folders -> {
            bindAdapter(recyclerView, folders);
        };
        // Observe the LiveData, passing in the view's lifecycle owner and the observer.
        viewModel.getFolders().observe(getViewLifecycleOwner(), foldersObserver);


        return view;
    }

    @Override
    public void onResume() {
       super.onResume();
       // Reloading on each resume picks up files that changed while the fragment was in the
       // background.
       viewModel.getFolders().reload();
    }


    @Override
    public List<MediaConstants.ActionButton> getActionButtons() {
        // Example: in a normal folder with one selected file whose name has no encrypted marker,
        // the result is Open, Share, Unlock, Move to trash, in that order.
        if (!isSelectionMode() || isSelectionEmpty()) return null;

        List<MediaConstants.ActionButton> ret = new ArrayList<>();

        String folder = this.getHeaderTitle();
        // A null title means no folder is open, and then no buttons are offered.
        if (folder == null) return null;

        List<String> paths = null;
        if (adapter != null) {
            paths = adapter.getSelectedNames();

            // only 1 item can be opened
            if ( (paths != null) && (paths.size() == 1) ) {
                String file = paths.get(0);
                // Open is only offered for exactly one selected file whose name has no encrypted
                // marker.
                if (!LockedMediaDb.hasEncryptedMarker(MediaUtils.getFileNameFromPath(file))) {
                    ret.add(MediaConstants.ActionButton.BUTTON_OPEN);
                }
            }
        }

        // For this one fixed folder name only Recover and Delete are added (after Open, if it
        // applies).
        if (folder.equals("trash82LSAFYD")) {
            ret.add(MediaConstants.ActionButton.BUTTON_RECOVER);
            ret.add(MediaConstants.ActionButton.BUTTON_DELETE);
        } else {
            // A single encrypted name among the selection is enough to drop Share; for example,
            // with two files and one encrypted, the result is Unlock, Move to trash.
            boolean hasEncryption = false;
            if (paths != null) {
                for (String p : paths) {
                    if (LockedMediaDb.hasEncryptedMarker(MediaUtils.getFileNameFromPath(p))) {
                        hasEncryption = true;
                    }
                }
            }
            if (!hasEncryption) {
                ret.add(MediaConstants.ActionButton.BUTTON_SHARE);
            }
            ret.add(MediaConstants.ActionButton.BUTTON_UNLOCK);
            ret.add(MediaConstants.ActionButton.BUTTON_MOVE_TO_TRASH);
        }

        return ret;
    }

    @Override
    public String getHeaderTitle() {
        if (adapter != null) {
            return adapter.getOpenedFolder();
        }

        return null;
    }

    @Override
    public boolean handleBack() {
        if (adapter == null) return false;

        // Back is consumed in two stages: first selection mode is left, then clearFolder closes an
        // open folder; false lets the activity handle it.
        if (adapter.isSelectingInFolder()) {
            adapter.setSelectionMode(false);
            return true;
        }

        if (adapter.clearFolder()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean isSelectionMode() {
        if (adapter == null) return false;
        // Selection mode here is the adapter's in-folder selection state.
        return adapter.isSelectingInFolder();
    }

    @Override
    public void refreshData() {
        viewModel.getFolders().reload();
    }

    @Override
    public boolean isSingleImageSelected() {
        return adapter.isSingleImageSelected();
    }

    @Override
    public boolean isSingleVideoSelected() {
        return adapter.isSingleVideoSelected();
    }

    @Override
    public boolean isAllSelected() {
        return adapter.isAllSelected();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public List<String> getSelectedPaths() {
        return adapter.getSelectedNames();
    }

    @Override
    public List<Pair<String, String>> getDetailPairs() {
        return adapter.getSelectedPairs();
    }

    /**
     * Selected entries are file paths rather than MediaStore ids.
     */
    @Override
    public boolean isFromMediaStore() {
        return false;
    }

    @Override
    public void deselectItem(String id) {
        adapter.deselect(id);
    }

    @Override
    public boolean hasMultipleSelected() {
        return adapter.hasMultipleSelected();
    }

    @Override
    public boolean isSelectionEmpty() {
        return adapter.isSelectionEmpty();
    }
}
