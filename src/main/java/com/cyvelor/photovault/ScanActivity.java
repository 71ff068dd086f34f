package com.cyvelor.photovault;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.cyvelor.photovault.fragments.BaseFragment;
import com.cyvelor.photovault.fragments.ScanFragment;
import com.cyvelor.photovault.model.MediaConstants;

import java.util.List;

/**
 * Hosts the storage scan. Back while a scan runs stops it (ScanFragment.isSelectAllEnabled), and
 * the fragment then shows what was found or closes this screen.
 */
public class ScanActivity extends BaseActivity {
    private static final String FRAGMENT_TAG = "scan_fragment";

    @Override
    List<MediaConstants.ActionButton> getSelectedItems() {
        // This screen never opens the preview overlay, so the bar always shows the fragment's
        // buttons.
        return null;
    }

    @Override
    BaseFragment getCurrentFragment() {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG);
        if (fragment instanceof BaseFragment)
            return (BaseFragment) fragment;
        return null;
    }

    @Override
    public void onButtonSelected(MediaConstants.ActionButton item) {
        pendingAction = item;
        switch (item) {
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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A recreated activity keeps the fragment restored by the fragment manager, whose view
        // model still holds the results.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .setReorderingAllowed(true)
                    .replace(R.id.fragment_holder, ScanFragment.class, null, FRAGMENT_TAG)
                    .commit();
        }

        // The scan looks for the same file endings as the document list.
        getSupportActionBar().setTitle(R.string.choose_files);
    }
}
