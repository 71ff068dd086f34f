/*
 * Shows device media grouped into albums from a MediaStore cursor, limited by a MediaFilter passed
 * in the newInstance arguments and kept in saved state. The filter configures
 * GroupByAlbumViewModel through AppViewModelFactory. Its GroupByAlbumCursorLiveData emits
 * GroupedData, a cursor plus id groups per album, and each emission creates the MediaGridAdapter
 * or changes its cursor. The adapter keeps the selection keyed by MediaStore id, so string ids
 * from the host activity are parsed with Long.parseLong first. A click either previews the current
 * album or opens the item by its MediaStore content URI, and onDestroyView detaches the cursor
 * from the adapter.
 */
package com.cyvelor.photovault.fragments;

import android.app.AlertDialog;
import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.util.Pair;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvelor.photovault.BaseActivity;
import com.cyvelor.photovault.R;
import com.cyvelor.photovault.AppPreferences;
import com.cyvelor.photovault.filesystem.FileOpener;
import com.cyvelor.photovault.gallery.PhotoSliderAdapter;
import com.cyvelor.photovault.gallery.SelectedPhotosAdapter;
import com.cyvelor.photovault.model.AppViewModelFactory;
import com.cyvelor.photovault.model.GroupByAlbumCursorLiveData;
import com.cyvelor.photovault.model.GroupByAlbumViewModel;
import com.cyvelor.photovault.model.GroupedCursorLiveData;
import com.cyvelor.photovault.model.MediaConstants;
import com.cyvelor.photovault.model.MediaItem;
import com.cyvelor.photovault.model.MediaGridAdapter;

import java.util.ArrayList;
import java.util.List;

/* A fragment showing photo albums */

public class PhotoAlbumFragment extends BaseFragment implements MediaGridAdapter.SelectionListener, SelectedPhotosAdapter.SelectedListener {
    private GroupByAlbumViewModel viewModel;
    MediaGridAdapter adapter;
    /**
     * MediaFilter in its toString form, defaulting to ALL.
     */
    String filter;
    /**
     * Kept so getLayoutManager can return the grid; set to null in onDestroyView so the old view
     * is not held.
     */
    RecyclerView recyclerView;

    public PhotoAlbumFragment() {
        System.out.println("ok");
    }

    public static PhotoAlbumFragment newInstance(MediaConstants.MediaFilter filter) {
        PhotoAlbumFragment fragment = new PhotoAlbumFragment();
        Bundle args = new Bundle();
        // Stored under the same key that onCreate and onSaveInstanceState use.
        args.putString("key_fragment_filter", filter.toString());
        fragment.setArguments(args);
        return fragment;
    }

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
        // Selects only the items in the currently opened album, not every album.
        adapter.selectAllInAlbum();
    }

    @Override
    public void setSelectMode(boolean select) {
        if (adapter == null) return;
        adapter.setSelectionMode(select);
    }

    @Override
    public boolean isSingleImageSelected() {
        if (adapter == null) return false;
        return adapter.isSingleImageSelected();
    }

    @Override
    public boolean isSingleVideoSelected() {
        if (adapter == null) return false;
        return adapter.isSingleVideoSelected();
    }

    @Override
    public void clearSelection() {
        if (adapter == null) return;
        adapter.clearSelection();
    }
    /**
     * Builds slider items for album index albumIndex, in group order, each carrying its current selected
     * flag. Ids with no item and items that are not MediaItem are skipped, so the list can be
     * shorter than the group. Returns null without an adapter.
     */
    List<PhotoSliderAdapter.PhotoItem> buildGalleryItems(int albumIndex, GroupedCursorLiveData.GroupedData data) {
        if (adapter == null) return null;
        List<PhotoSliderAdapter.PhotoItem> ret = new ArrayList<>();
        // Each group is a pair whose second element is the album's id list; albumIndex must be a
        // valid group index.
        List<Long> ids = data.groups.get(albumIndex).second;
        for (Long id : ids) {
            GroupedCursorLiveData.GroupItem item = data.getItemById(id);
            if (item == null) continue;
            // The selected flag is read before the type test, but only MediaItem entries are
            // added.
            boolean selected = adapter.isSelected(item.id);
            if (item instanceof MediaItem) {
                MediaItem mediaItem = ((MediaItem) item);
                ret.add(new PhotoSliderAdapter.PhotoItem(Long.toString(item.id), selected, mediaItem.getType(), mediaItem.getMimeType()) );
            }
        }

        return ret;
    }

    @Override
    public void onSelectionChanged() {
        AppCompatActivity activity = getBaseActivity();
        if (activity == null) return;
        activity.invalidateOptionsMenu();
    }

    @Override
    public void onMediaToggled(int index, boolean longClick) {
        BaseActivity activity = getBaseActivity();
        if (activity == null) return;
        activity.updateBottomBar();
    }

    @Override
    public GridLayoutManager getLayoutManager() {
        if (recyclerView != null) {
            // The cast holds because onCreateView installs a GridLayoutManager.
            return (GridLayoutManager) recyclerView.getLayoutManager();
        }
        return null;
    }

    @Override
    public void onItemRemoved(String path) {
        if (adapter == null) return;
        // path carries a decimal MediaStore id; a non-numeric string makes Long.parseLong throw
        // NumberFormatException.
        adapter.setItemSelected(Long.parseLong(path),false);
        BaseActivity activity = getBaseActivity();
        if (activity == null) return;
        activity.toggleSelection(path, false);
    }

    @Override
    public void onMediaClicked(View clickedView, int position, boolean isVideo) {
        BaseActivity activity = getBaseActivity();
        if (activity == null) return;
        LiveData liveData = viewModel.getSource();
        if (liveData == null) return;
        // The current GroupedData is read straight from the LiveData; a null or closed cursor ends
        // the click with no action.
        GroupedCursorLiveData.GroupedData data = (GroupedCursorLiveData.GroupedData)liveData.getValue();
        Cursor cursor = data.cursor;
        if (cursor == null || cursor.isClosed()) return;
        if (adapter == null) return;

        int albumIndex = adapter.getAlbumIndex();
        // position is relative to the opened album, so the item is looked up within group
        // albumIndex.
        GroupedCursorLiveData.GroupItem item = data.getItem(albumIndex, position);
        if (item == null) return;

        if (adapter.isSelectionMode()) {
            // The preview gets the whole album with each item's selected flag, plus the selected
            // ids, so toggling in the slider can update the grid.
            activity.showPreview(clickedView, this, this, buildGalleryItems(albumIndex, data), adapter.getSelectedIdStrings(), true, position, adapter.isSelectionMode());
            activity.updateBottomBar();

        } else {
            Uri uri = ContentUris.withAppendedId(MediaStore.Files.getContentUri("external"), item.id);
            // Only a wildcard type is passed, chosen by isVideo, because the exact MIME type is
            // not looked up here.
            FileOpener.openUriWithMime(activity, uri, isVideo ? "video/*" : "image/*", AppPreferences.getPreferences(getContext()));
        }
    }

    @Override
    public void onItemSelectionChanged(String path, boolean selected) {
        if (adapter == null) return;
        adapter.setItemSelected(Long.parseLong(path), selected);
        super.onItemSelectionChanged(path, selected);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Filter precedence is arguments, then saved state, then ALL; a fragment built through
        // newInstance always takes the first branch.
        if (getArguments() != null) {
            filter = getArguments().getString("key_fragment_filter", MediaConstants.MediaFilter.ALL.toString());
        } else if (savedInstanceState != null) {
            filter = savedInstanceState.getString("key_fragment_filter", MediaConstants.MediaFilter.ALL.toString());
        } else {
            filter = MediaConstants.MediaFilter.ALL.toString();
        }

        // Create ViewModel
        viewModel = new ViewModelProvider(this, new AppViewModelFactory(getActivity().getApplication(), filter)).get(GroupByAlbumViewModel.class);
    }


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.group_by_album_fragment, container, false);

        // Bind views
        recyclerView = view.findViewById(R.id.audio_list);

        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 3) ;
        recyclerView.setLayoutManager(gridLayoutManager);
        // Unlike the locked view, the adapter is rebuilt for each new view, because onDestroyView
        // detached its cursor.
        adapter = null;
        GroupByAlbumCursorLiveData liveData = viewModel.getSource();
        // Create the observer which updates the UI.
        final Observer<GroupedCursorLiveData.GroupedData> dataObserver = data -> {
            if (adapter == null) {
                adapter = new MediaGridAdapter(this, data, getContext());
            } else {
                // Later emissions reuse the adapter so its selection and opened album survive a
                // data refresh.
                adapter.changeCursor(data);
            }
            recyclerView.setAdapter(adapter);
        };
        // Observe the LiveData, passing in the view's lifecycle owner and the observer.
        liveData.observe(getViewLifecycleOwner(), dataObserver);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (adapter != null) {
            try {
                // Detaching the cursor lets the adapter stop reading it after the view is gone;
                // any Throwable is ignored so teardown always continues.
                adapter.swapCursor(null);
            } catch (Throwable ignored) {
            }
        }
        recyclerView = null;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saving the filter lets onCreate restore it when no arguments are present.
        outState.putString("key_fragment_filter", filter);
    }

    /**
     * Share, Lock and Move to trash are always offered for a non-empty selection in selection
     * mode. Open and Set as wallpaper are added when isSingleImageSelected holds, and only
     * Open when isSingleVideoSelected holds instead.
     */
    @Override
    public List<MediaConstants.ActionButton> getActionButtons() {
        if (!isSelectionMode() || isSelectionEmpty()) return null;

        List<MediaConstants.ActionButton> ret = new ArrayList<>();
        ret.add(MediaConstants.ActionButton.BUTTON_SHARE);
        ret.add(MediaConstants.ActionButton.BUTTON_LOCK);
        ret.add(MediaConstants.ActionButton.BUTTON_MOVE_TO_TRASH);

        // The image check comes first, so one selected image gets Open and Set as wallpaper, e.g.
        // Share, Lock, Move to trash, Open, Set as wallpaper.
        if (this.isSingleImageSelected()) {
            ret.add(MediaConstants.ActionButton.BUTTON_OPEN);
            ret.add(MediaConstants.ActionButton.BUTTON_SET_AS_WALLPAPER);

        } else if (this.isSingleVideoSelected()) {
            ret.add(MediaConstants.ActionButton.BUTTON_OPEN);
        }
        return ret;
    }

    @Override
    public String getHeaderTitle() {
        if (adapter != null) {
            // The header shows the name of the album currently opened in the adapter.
            return adapter.getSelectedBucket();
        }

        return null;
    }

    @Override
    public List<String> getSelectedPaths() {
        if (adapter == null) return null;
        return adapter.getSelectedIdStrings();
    }

    @Override
    public boolean handleBack() {
        if (adapter == null) return false;

        // Back first leaves selection mode, then exitAlbum returns to the album list; false lets
        // the activity handle it.
        if (adapter.isSelectionMode()) {
            adapter.setSelectionMode(false);
            return true;
        }

        if (adapter.exitAlbum()) {
            return true;
        }
        return false;
    }

    @Override
    public void deselectItem(String id) {
        // Any failure, such as a non-numeric id or a missing adapter, is swallowed, so the call
        // then has no effect.
        try {
            long itemId = Long.parseLong(id);
            adapter.deselect(itemId);
        } catch (Throwable thr) {

        }
    }

    @Override
    public boolean hasMultipleSelected() {
        if (adapter == null) return false;
        return adapter.hasMultipleSelected();
    }

    @Override
    public boolean isSelectionEmpty() {
        // No adapter counts as an empty selection, which makes getActionButtons return null.
        if (adapter == null) return true;
        return adapter.isSelectionEmpty();
    }

    @Override
    public void refreshData() {
        // Unlike the locked view, resume does not reload; only this explicit refresh calls
        // loadData on the LiveData.
        viewModel.getSource().loadData(true);
    }

    @Override
    public boolean isAllSelected() {
        return adapter.isAllSelectedInAlbum();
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
        // Selected entries are MediaStore ids, matching the content URIs built in onMediaClicked.
        return true;
    }

    @Override
    public boolean isSelectionMode() {
        return adapter != null && adapter.isSelectionMode();
    }
}
