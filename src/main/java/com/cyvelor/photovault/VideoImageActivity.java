/*
 * Shows media for hiding, as either an album-grouped or a date-grouped fragment, filtered by the
 * name of a MediaFilter. The sort order and filter come from saved state, or else from intent
 * extras, and are written back on save under the same keys. The fragment is added with the
 * sort-order string as its tag, which is how getCurrentFragment finds it again. The options menu
 * swaps fragments to change the order and forwards selection commands to the current one, while
 * the inherited menuOpen, galleryView and updateBottomBar drive the preview buttons and menu
 * visibility.
 */
package com.cyvelor.photovault;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.cyvelor.photovault.fragments.BaseFragment;
import com.cyvelor.photovault.fragments.PhotoAlbumFragment;
import com.cyvelor.photovault.fragments.PhotoByDateFragment;
import com.cyvelor.photovault.model.MediaConstants;

import java.util.ArrayList;
import java.util.List;

public class VideoImageActivity extends BaseActivity {
    /**
     * Sort-order string that doubles as the fragment's tag; any value other than SORT_BY_ALBUM's
     * string is shown as the date view.
     */
    private String fragmentType;
    /**
     * Name of a MediaFilter constant, turned back into the enum with valueOf, which throws
     * IllegalArgumentException for any other string.
     */
    private String fragmentFilter;

    @Override
    List<MediaConstants.ActionButton> getPreviewButtons() {
        // Returns null, not an empty list, when the menu is closed, there is no gallery view, or
        // the selected-items list is showing. Otherwise the three common buttons come first, then
        // play for a video, or edit and set-as-wallpaper for an image: 4 buttons for a video, 5
        // for an image.
        List<MediaConstants.ActionButton> items = null;
        if (menuOpen && galleryView != null &&
                !galleryView.isSelectedListShown()) {
            items = new ArrayList<>();
            items.add(MediaConstants.ActionButton.BUTTON_SHARE);
            items.add(MediaConstants.ActionButton.BUTTON_LOCK);
            items.add(MediaConstants.ActionButton.BUTTON_MOVE_TO_TRASH);
            if (galleryView.isVideoAtCurrent()) {
                items.add(MediaConstants.ActionButton.BUTTON_PLAY);
            } else {
                items.add(MediaConstants.ActionButton.BUTTON_EDIT);
                items.add(MediaConstants.ActionButton.BUTTON_SET_AS_WALLPAPER);
            }
        }
        return items;
    }

    @Override
    BaseFragment getCurrentFragment() {
        Fragment fragment;
        // Looked up by the current sort-order tag, so it finds only the fragment added for that
        // order.
        fragment = getSupportFragmentManager().findFragmentByTag(fragmentType);
        if (fragment == null) {
            return null;
        }
        // Returns null for a fragment of another type, just as it does when no fragment is found.
        if (fragment instanceof BaseFragment) {
            return (BaseFragment) fragment;
        }
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        fragmentType = MediaConstants.SortOrder.SORT_BY_DATE.toString();
        fragmentFilter = MediaConstants.MediaFilter.ALL.toString();
        // Saved state takes priority over the intent; in both, a missing key falls back to date
        // order and the ALL filter.
        if (savedInstanceState != null) {
            fragmentType = savedInstanceState.getString("key_fragment_type",
                    MediaConstants.SortOrder.SORT_BY_DATE.toString());
            fragmentFilter = savedInstanceState.getString("key_fragment_filter",
                    MediaConstants.MediaFilter.ALL.toString());
        } else {
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                fragmentType = bundle.getString("key_fragment_type", MediaConstants.SortOrder.SORT_BY_DATE.toString());
                fragmentFilter = bundle.getString("key_fragment_filter", MediaConstants.MediaFilter.ALL.toString());
            }
        }

        // Runs on every create, including recreation, so a new fragment replaces any restored one
        // in the container under the same tag.
        if (MediaConstants.SortOrder.SORT_BY_ALBUM.toString().equals(fragmentType)) {
            Fragment fragment = PhotoAlbumFragment.newInstance(MediaConstants.MediaFilter.valueOf(fragmentFilter));
            getSupportFragmentManager().beginTransaction().setReorderingAllowed(true)
                    .replace(R.id.fragment_holder, fragment, fragmentType).commit();
        } else {
            Fragment fragment = PhotoByDateFragment.newInstance(MediaConstants.MediaFilter.valueOf(fragmentFilter));
            getSupportFragmentManager().beginTransaction().setReorderingAllowed(true)
                    .replace(R.id.fragment_holder, fragment, fragmentType).commit();
        }

        // Only ONLY_IMAGES gets the photos title; every other filter, ALL included, gets the
        // videos title.
        if (fragmentFilter.equals(MediaConstants.MediaFilter.ONLY_IMAGES.toString())) {
            getSupportActionBar().setTitle(R.string.choose_photos_to_hide);
        } else {
            getSupportActionBar().setTitle(R.string.choose_videos_to_hide);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        BaseFragment fragment = getCurrentFragment();
        // Without a current fragment nothing is handled, the sort items included, and false is
        // returned.
        if (fragment == null) {
            return false;
        }
        // menu_sort_by_default switches to the album-grouped fragment. The tag is updated before
        // the replace so later lookups use the new tag, and the menu is invalidated so
        // onPrepareOptionsMenu shows the other sort option.
        if (id == R.id.menu_sort_by_default) {
            fragmentType = MediaConstants.SortOrder.SORT_BY_ALBUM.toString();
            Fragment newFragment = PhotoAlbumFragment.newInstance(MediaConstants.MediaFilter.valueOf(fragmentFilter));
            getSupportFragmentManager()
                    .beginTransaction()
                    .setReorderingAllowed(true)
                    .replace(R.id.fragment_holder, newFragment, fragmentType).commit();
            invalidateOptionsMenu();
            updateBottomBar();
            return true;
        } else if (id == R.id.menu_sort_by_date) {
            fragmentType = MediaConstants.SortOrder.SORT_BY_DATE.toString();
            Fragment newFragment = PhotoByDateFragment.newInstance(MediaConstants.MediaFilter.valueOf(fragmentFilter));
            getSupportFragmentManager()
                    .beginTransaction()
                    .setReorderingAllowed(true)
                    .replace(R.id.fragment_holder, newFragment, fragmentType).commit();
            invalidateOptionsMenu();
            updateBottomBar();
            return true;
        } else if (id == R.id.menu_unselect_all) {
            // The selection items act on the fragment, refresh the bottom bar and then fall
            // through to the superclass.
            fragment.clearSelection();
            updateBottomBar();
        } else if (id == R.id.menu_multi_selection) {
            fragment.setSelectMode(true);
            updateBottomBar();
        } else if (id == R.id.menu_select_all) {
            fragment.selectAll();
            updateBottomBar();
        } else if (id == R.id.menu_exit_multi_selection) {
            fragment.setSelectMode(false);
            updateBottomBar();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // While the menu is open, every item is hidden.
        if (menuOpen) {
            menu.findItem(R.id.menu_sort_by_date).setVisible(false);
            menu.findItem(R.id.menu_sort_by_default).setVisible(false);
            menu.findItem(R.id.menu_multi_selection).setVisible(false);
            menu.findItem(R.id.menu_select_all).setVisible(false);
            menu.findItem(R.id.menu_unselect_all).setVisible(false);
            menu.findItem(R.id.menu_exit_multi_selection).setVisible(false);
            return true;
        }
        // Selection items start hidden and are shown below only when a fragment can take a
        // selection.
        menu.findItem(R.id.menu_multi_selection).setVisible(false);
        menu.findItem(R.id.menu_exit_multi_selection).setVisible(false);
        menu.findItem(R.id.menu_select_all).setVisible(false);
        menu.findItem(R.id.menu_unselect_all).setVisible(false);

        BaseFragment fragment = getCurrentFragment();
        // Only the sort option for the other order is shown. In album order, the selection items
        // also need a header title from the fragment.
        if (MediaConstants.SortOrder.SORT_BY_DATE.toString().equals(fragmentType)) {
            menu.findItem(R.id.menu_sort_by_date).setVisible(false);
            menu.findItem(R.id.menu_sort_by_default).setVisible(true);
            if (fragment == null) {
                return true;
            }
        } else {
            menu.findItem(R.id.menu_sort_by_date).setVisible(true);
            menu.findItem(R.id.menu_sort_by_default).setVisible(false);
            if (fragment == null || fragment.getHeaderTitle() == null) {
                return true;
            }
        }
        // In selection mode, exit is shown, and select-all too unless all are selected. Otherwise
        // only multi-selection is offered.
        if (fragment.isSelectionMode()) {
            menu.findItem(R.id.menu_multi_selection).setVisible(false);
            menu.findItem(R.id.menu_exit_multi_selection).setVisible(true);
            // Unselect-all appears only when at least one item is selected.
            if (fragment.isSelectionEmpty()) {
                menu.findItem(R.id.menu_unselect_all).setVisible(false);
            } else {
                menu.findItem(R.id.menu_unselect_all).setVisible(true);
            }
            if (fragment.isAllSelected()) {
                menu.findItem(R.id.menu_select_all).setVisible(false);
            } else {
                menu.findItem(R.id.menu_select_all).setVisible(true);
            }
        } else {
            menu.findItem(R.id.menu_multi_selection).setVisible(true);
        }
        return true;
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Uses the same keys that onCreate reads back, so the order and filter survive recreation.
        outState.putString("key_fragment_type", fragmentType);
        outState.putString("key_fragment_filter", fragmentFilter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        // Inflates every item; their visibility is set later in onPrepareOptionsMenu.
        inflater.inflate(R.menu.video_photo_menu, menu);
        return true;
    }
}
