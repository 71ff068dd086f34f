/*
 * Shows the device's MediaStore photos and videos, filtered by a media filter and grouped by date,
 * in a four-column grid, and lets the user select items for share, lock, trash, open and wallpaper
 * actions. The view model's grouped LiveData drives everything: each emission creates or refreshes
 * the ItemClickHandler adapter, which owns the selection state. Almost every selection query goes
 * through that adapter, so each one first handles the period before the first emission, when the
 * adapter is still null. Taps either open the item in an external viewer or, in selection mode,
 * open the preview slider.
 */
package com.cyvelor.photovault.fragments;

import android.app.AlertDialog;
import android.content.ContentUris;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.util.Pair;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvelor.photovault.AppPreferences;
import com.cyvelor.photovault.BaseActivity;
import com.cyvelor.photovault.R;
import com.cyvelor.photovault.filesystem.FileOpener;
import com.cyvelor.photovault.gallery.PhotoSliderAdapter;
import com.cyvelor.photovault.gallery.SelectedPhotosAdapter;
import com.cyvelor.photovault.model.ItemClickHandler;
import com.cyvelor.photovault.model.FolderViewModel;
import com.cyvelor.photovault.model.GroupedCursorLiveData;
import com.cyvelor.photovault.model.GroupedCursorViewModel;
import com.cyvelor.photovault.model.MediaConstants;
import com.cyvelor.photovault.model.MediaItem;
import com.cyvelor.photovault.model.ViewModelFactory;

import java.util.ArrayList;
import java.util.List;

public class PhotoByDateFragment extends BaseFragment implements ItemClickHandler.SelectionListener, SelectedPhotosAdapter.SelectedListener {
    /**
     * Resolved in onCreate, so it exists before onCreateView registers its observer on its source.
     */
    private GroupedCursorViewModel<GroupedCursorLiveData> viewModel;
    /**
     * Null until the first data emission after each onCreateView; the fragment's selection queries
     * return their neutral answers while it is null.
     */
    ItemClickHandler adapter;
    /**
     * String form of a MediaConstants.MediaFilter; it is passed to the view model factory and
     * written to the saved state.
     */
    String filter;

    public PhotoByDateFragment() {
        System.out.println("ok");
    }

    /**
     * The filter travels as its toString() form under "key_fragment_filter", which is the key
     * onCreate reads back.
     */
    public static PhotoByDateFragment newInstance(MediaConstants.MediaFilter filter) {
        PhotoByDateFragment fragment = new PhotoByDateFragment();
        Bundle args = new Bundle();
        args.putString("key_fragment_filter", filter.toString());
        fragment.setArguments(args);
        return fragment;
    }

    private void showErrorDialog(CharSequence message) {
        // The dialog cannot be dismissed by back or outside taps; only the OK button, which has no
        // listener, closes it.
        new AlertDialog.Builder(getContext())
                .setTitle(getResources().getText(R.string.audio_cutter_app_name))
                .setMessage(message)
                .setPositiveButton(R.string.common_dialog_ok, null)
                .setCancelable(false)
                .show();
    }

    @Override
    public void selectAll() {
        // The adapter only exists once data has arrived, so selection calls made before then do
        // nothing.
        if (adapter == null) {
            return;
        }
        adapter.selectAll();
    }

    @Override
    public void setSelectMode(boolean selectMode) {
        if (adapter == null) {
            return;
        }
        adapter.setSelectionMode(selectMode);
    }

    @Override
    public boolean isSingleImageSelected() {
        if (adapter == null) {
            return false;
        }
        return adapter.isSingleImageSelected();
    }

    @Override
    public boolean isSingleVideoSelected() {
        if (adapter == null) {
            return false;
        }
        return adapter.isSingleVideoSelected();
    }

    @Override
    public void clearSelection() {
        if (adapter == null) {
            return;
        }
        adapter.clearSelection();
    }

    /**
     * Flattens the grouped data into one list for the preview slider, keeping group order and then
     * child order within each group. Ids that do not resolve to an item, and items that are not
     * MediaItem, are skipped. Each id is stored as a decimal string, which onItemRemoved and
     * onItemSelectionChanged parse back with Long.parseLong.
     */
    List<PhotoSliderAdapter.PhotoItem> buildItems(GroupedCursorLiveData.GroupedData groupedData) {
        List<PhotoSliderAdapter.PhotoItem> list = new ArrayList<>();
        if (adapter == null) {
            return list;
        }
        for (var group_ids : groupedData.groups) {
            for (var id : group_ids.second) {
                var item = groupedData.getItemById(id);
                if (item == null) {
                    continue;
                }
                boolean selected = adapter.isSelected(id);
                if (item instanceof MediaItem mediaItem) {
                    PhotoSliderAdapter.PhotoItem photoItem = new PhotoSliderAdapter.PhotoItem(Long.toString(item.id), selected, mediaItem.getType(), mediaItem.getMimeType());
                    list.add(photoItem);
                }
            }
        }
        return list;
    }

    @Override
    public void onSelectionUpdated() {
        // Rebuilding the options menu lets it reflect the new selection.
        AppCompatActivity activity = getBaseActivity();
        if (activity == null) {
            return;
        }
        activity.invalidateOptionsMenu();
    }

    @Override
    public void onChildSelectionChanged(int groupPos, int childPos, boolean selectStateChanged) {
        BaseActivity baseActivity = getBaseActivity();
        if (baseActivity == null) {
            return;
        }
        // The menu is rebuilt only when the selected or unselected state actually flipped; the
        // bottom bar is refreshed on every call.
        if (selectStateChanged) {
            baseActivity.invalidateOptionsMenu();
        }
        baseActivity.updateBottomBar();
    }

    /**
     * Removing an item from the preview clears it in both places: the grid adapter here, and the
     * activity's own selection set below.
     */
    @Override
    public void onItemRemoved(String id) {
        if (adapter == null) {
            return;
        }
        adapter.setSelected(Long.parseLong(id), false);
        BaseActivity baseActivity = getBaseActivity();
        if (baseActivity == null) {
            return;
        }
        baseActivity.toggleSelection(id, false);
    }

    @Override
    public void onChildClicked(View v, int groupPosition, int childPos, boolean isVideo) {
        // Stops on a missing source, a closed cursor or a position that no longer resolves, so a
        // tap that arrives during a data swap does nothing.
        var source = viewModel.getSource();
        if (source == null) {
            return;
        }
        var value = source.getValue();
        Cursor cursor = value.cursor;
        if (cursor == null || cursor.isClosed()) {
            return;
        }
        GroupedCursorLiveData.GroupItem item = value.getItem(groupPosition, childPos);
        if (item == null) {
            return;
        }
        long id = item.id;
        BaseActivity baseActivity = getBaseActivity();
        if (baseActivity == null) {
            return;
        }
        if (adapter == null) {
            return;
        }
        if (adapter.isSelectionMode()) {
            baseActivity.showPreview(v, this, this, buildItems(value), adapter.getSelectedIdStrings(), true, item.position, adapter.isSelectionMode());
            baseActivity.updateBottomBar();
        } else {
            FileOpener.openUriWithMime(baseActivity, ContentUris.withAppendedId(MediaStore.Files.getContentUri("external"), id), isVideo ? "video/*" : "image/*", AppPreferences.getPreferences(getContext()));
        }
    }

    @Override
    public void onItemSelectionChanged(String itemIdStr, boolean isAdded) {
        if (adapter == null) {
            return;
        }
        // The adapter is updated before the base class handles the change, so the base handling
        // sees the new selection state.
        adapter.setSelected(Long.parseLong(itemIdStr), isAdded);
        super.onItemSelectionChanged(itemIdStr, isAdded);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments take priority over saved state; the saved-state value is used only when the
        // fragment has no arguments. With neither, the filter falls back to ALL.
        if (null != getArguments()) {
            filter = getArguments().getString("key_fragment_filter", MediaConstants.MediaFilter.ALL.toString());
        } else if (null != savedInstanceState) {
            filter = savedInstanceState.getString("key_fragment_filter", MediaConstants.MediaFilter.ALL.toString());
        } else {
            filter = MediaConstants.MediaFilter.ALL.toString();
        }
        // The factory receives the filter, so each filter value configures the FolderViewModel it
        // builds.
        viewModel = new ViewModelProvider(this, new ViewModelFactory(getActivity().getApplication(), filter)).get(FolderViewModel.class);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.group_by_date_fragment, container, false);

        final RecyclerView list = rootView.findViewById(R.id.audio_list);
        list.setLayoutManager(new GridLayoutManager(getContext(), 4));

        // Each new view starts without an adapter, so the first emission builds one around this
        // view's layout manager and not the previous view's.
        adapter = null;

        viewModel.getSource().observe(getViewLifecycleOwner(), new Observer<>() {
            @Override
            public void onChanged(GroupedCursorLiveData.GroupedData data) {
                if (adapter == null) {
                    adapter = new ItemClickHandler((GridLayoutManager)list.getLayoutManager(), data, getContext());
                } else {
                    adapter.setLayoutManager((GridLayoutManager) list.getLayoutManager());
                    // Later emissions reuse the adapter and its selection state, and only swap in
                    // the new data.
                    adapter.changeCursor(data);
                }
                list.setAdapter(adapter);
                // Set again on every emission so that the fragment keeps receiving selection
                // callbacks.
                adapter.setSelectionListener(PhotoByDateFragment.this);
            }
        });

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (adapter != null) {
            try {
                // Detaches the adapter from its cursor during teardown; any throwable is swallowed
                // so the teardown still finishes.
                adapter.swapCursor(null);
            } catch (Throwable ignored) {
            }
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Restores the filter in onCreate when the fragment has no arguments.
        outState.putString("key_fragment_filter", filter);
    }

    @Override
    public List<MediaConstants.ActionButton> getActionButtons() {
        // A null result means no action buttons.
        if (!isSelectionMode() || isSelectionEmpty()) {
            return null;
        }
        List<MediaConstants.ActionButton> actions = new ArrayList<>();
        actions.add(MediaConstants.ActionButton.BUTTON_SHARE);
        actions.add(MediaConstants.ActionButton.BUTTON_LOCK);
        actions.add(MediaConstants.ActionButton.BUTTON_MOVE_TO_TRASH);
        // With one image selected the result has five actions (share, lock, trash, open,
        // wallpaper), with one video it has four, and with several items only the first three.
        if (isSingleImageSelected()) {
            actions.add(MediaConstants.ActionButton.BUTTON_OPEN);
            actions.add(MediaConstants.ActionButton.BUTTON_SET_AS_WALLPAPER);
        } else if (isSingleVideoSelected()) {
            actions.add(MediaConstants.ActionButton.BUTTON_OPEN);
        }
        return actions;
    }

    @Override
    public List<String> getSelectedPaths() {
        if (adapter == null) {
            return null;
        }
        // The strings are MediaStore ids and not file paths, which matches isFromMediaStore
        // returning true.
        return adapter.getSelectedIdStrings();
    }

    @Override
    public boolean handleBack() {
        if (adapter == null) {
            return false;
        }
        // Back leaves selection mode and is consumed; otherwise the host handles it.
        if (adapter.isSelectionMode()) {
            adapter.setSelectionMode(false);
            return true;
        }
        return false;
    }

    @Override
    public boolean isSelectionMode() {
        if (adapter == null) {
            return false;
        }
        if (adapter.isSelectionMode()) {
            return true;
        }
        return false;
    }

    @Override
    public void deselectItem(String item) {
        try {
            long id = Long.parseLong(item);
            adapter.deselect(id);
        } catch (Throwable ignored) {
        }
    }

    @Override
    public boolean hasMultipleSelected() {
        if (adapter == null) {
            return false;
        }
        return adapter.hasMultipleSelected();
    }

    @Override
    public boolean isSelectionEmpty() {
        if (adapter == null) {
            return true;
        }
        return adapter.hasNoSelection();
    }

    @Override
    public void refreshData() {
        // Reloads the grouped data through the view model's source.
        viewModel.getSource().loadData(true);
    }

    @Override
    public boolean isAllSelected() {
        return adapter.isAllSelected();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public List<Pair<String, String>> getDetailPairs() {
        return adapter.getSelectedMimeTypes();
    }

    @Override
    public boolean isFromMediaStore() {
        // Selected entries are MediaStore ids, not filesystem paths.
        return true;
    }
}
