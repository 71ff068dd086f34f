/*
 * Puts one list fragment into R.id.fragment_holder and titles the action bar. Subclasses swap in
 * their own fragment and title by overriding getFragmentClass and getTitleRes, and they share
 * onCreate and the tag lookup unchanged.
 */
package com.cyvelor.photovault;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.cyvelor.photovault.fragments.BaseFragment;
import com.cyvelor.photovault.fragments.FileListFragment;
import com.cyvelor.photovault.model.MediaConstants;

import java.util.List;

/**
 * Hosts the document list, and is the base of the other screens that host one list fragment. The
 * fragment is tagged with FRAGMENT_TAG, so getCurrentFragment finds it by that name.
 */
public class SelectFileActivity extends BaseActivity {
    private static final String FRAGMENT_TAG = "select_file_fragment";

    @Override
    List<MediaConstants.ActionButton> getPreviewButtons() {
        // This screen never opens the preview overlay, so the bar always shows the fragment's
        // buttons.
        return null;
    }

    @Override
    BaseFragment getCurrentFragment() {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG);
        // Null before the add transaction has run, or when the tagged fragment is not a
        // BaseFragment, so callers must allow for it.
        if (fragment instanceof BaseFragment)
            return (BaseFragment) fragment;
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A recreated activity keeps the fragment restored by the fragment manager.
        if (savedInstanceState == null) {
            // Passing a class lets the fragment manager build the fragment with null arguments.
            // commit is asynchronous, so findFragmentByTag sees the fragment only once the
            // transaction has run.
            getSupportFragmentManager().beginTransaction()
                    .setReorderingAllowed(true)
                    .replace(R.id.fragment_holder, getFragmentClass(), null, FRAGMENT_TAG)
                    .commit();
        }

        getSupportActionBar().setTitle(getTitleRes());
    }

    /**
     * Subclasses override this and getTitleRes together. onCreate reads both, so a subclass only
     * has to return its own fragment class and title.
     */
    Class<? extends Fragment> getFragmentClass() {
        return FileListFragment.class;
    }

    int getTitleRes() {
        return R.string.choose_files;
    }
}
