/*
 * Base for the list fragments. It gives default no-op or null answers to the optional selection
 * queries and declares the ones each fragment must answer for the host activity. It also forwards
 * photo slider events to the host. Each forwarding method first resolves the host through
 * getBaseActivity and does nothing while detached or under an activity that is not a BaseActivity.
 */
package com.cyvelor.photovault.fragments;

import android.net.Uri;

import androidx.core.util.Pair;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.cyvelor.photovault.BaseActivity;
import com.cyvelor.photovault.MediaUtils;
import com.cyvelor.photovault.gallery.PhotoSliderAdapter;
import com.cyvelor.photovault.model.MediaConstants;

import java.util.List;

/**
 * Implements PhotoActionListener, so a PhotoSliderAdapter can report video clicks, page changes
 * and selection changes to the fragment.
 */
public abstract class BaseFragment extends Fragment implements PhotoSliderAdapter.PhotoActionListener {
    public void setSelectMode(boolean selectMode) {
    }

    public boolean isSearchable() {
        return false;
    }

    public boolean isSingleImageSelected() {
        return false;
    }

    public boolean isSingleVideoSelected() {
        return false;
    }

    public void clearSelection() {}

    public boolean isAllSelected() {
        return false;
    }

    /**
     * Null is the default and means the fragment offers no action buttons.
     */
    public List<MediaConstants.ActionButton> getActionButtons() {
        return null;
    }

    @Override
    public void onVideoUriClicked(Uri videoUri) {
        BaseActivity activity = getBaseActivity();
        if (activity == null) {
            return;
        }
        MediaUtils.playVideo(activity, videoUri);
    }


    @Override
    public void onPageChanged() {
        BaseActivity activity = getBaseActivity();
        if (activity == null) {
            return;
        }
        // A page change only asks the host to redraw its bottom bar.
        activity.updateBottomBar();
    }

    @Override
    public void onItemSelectionChanged(String path, boolean selected) {
        BaseActivity activity = getBaseActivity();
        if (activity == null) {
            return;
        }
        // Selection changes are passed on by path, so the host keeps the selection set.
        activity.selectPath(path, selected);
    }

    @Override
    public void onVideoPathClicked(String path) {
        BaseActivity activity = getBaseActivity();
        if (activity == null) {
            return;
        }

        MediaUtils.playVideoWithChooser(activity, path);
    }

    /**
     * Returns null when there is no host or it is another activity type.
     */
    BaseActivity getBaseActivity() {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return null;
        }
        if (!(activity instanceof BaseActivity)) {
            return null;
        }
        return (BaseActivity) activity;
    }
    /**
     * Subclasses must supply the reload, Back, selection and MediaStore rules the host activity queries.
     */
    public abstract void refreshData();
    /**
     * Fragments without a select-all action inherit this no-op.
     */
    public void selectAll(){}
    public abstract boolean handleBack();
    public abstract boolean isFromMediaStore();
    public abstract boolean isSelectionMode();
    public abstract List<String> getSelectedPaths();
    public abstract void deselectItem(String itemId);
    public abstract boolean hasMultipleSelected();
    /**
     * Null is the default for fragments without a header title.
     */
    public String getHeaderTitle() {
        return null;
    }
    public abstract boolean isSelectionEmpty();
    /**
     * Null is the default for fragments that give no detail pairs.
     */
    public List<Pair<String, String>> getDetailPairs() {
        return null;
    }
}
