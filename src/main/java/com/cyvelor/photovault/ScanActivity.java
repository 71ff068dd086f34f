/*
 * Reuses the SelectFileActivity screen and only swaps the hosted fragment for ScanFragment;
 * everything else comes from the base class.
 */
package com.cyvelor.photovault;

import androidx.fragment.app.Fragment;

import com.cyvelor.photovault.fragments.ScanFragment;

/**
 * Hosts the storage scan, under the document list's title: it looks for the same file endings.
 * Back while a scan runs stops it (ScanFragment.handleBack), and the fragment then shows
 * what was found or closes this screen.
 */
public class ScanActivity extends SelectFileActivity {
    @Override
    Class<? extends Fragment> getFragmentClass() {
        return ScanFragment.class;
    }
}
