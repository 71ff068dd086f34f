/*
 * Keeps the last scan's paths in a ViewModel so they outlive the fragment's view. ScanResults
 * holds the full path list and the current filter; setItems and setFilter both call publish, which
 * prunes missing files and publishes a filtered copy.
 */
package com.cyvelor.photovault.scan;

import android.text.TextUtils;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

/**
 * Keeps the paths found by the last scan for the fragment, across view recreation.
 */
public class ScanViewModel extends ViewModel {
    private final ScanResults results = new ScanResults();

    public ScanResults getResults() {
        return results;
    }

    /**
     * Publishes the scanned paths whose file name contains the filter, ignoring case. An empty
     * filter publishes them all. A path whose file is gone (hidden or moved to the trash) leaves
     * the results for good.
     */
    public static class ScanResults extends LiveData<ArrayList<String>> {
        private ArrayList<String> items = new ArrayList<>();
        private String filter = "";

        public void setItems(ArrayList<String> items) {
            // Stored by reference; publish removes missing paths from it, so the caller's list
            // shrinks too.
            this.items = items != null ? items : new ArrayList<>();
            publish();
        }

        public void setFilter(String filter) {
            this.filter = filter != null ? filter : "";
            publish();
        }

        /**
         * Uses setValue, so setItems and setFilter must be called on the main thread.
         */
        private void publish() {
            for (Iterator<String> it = items.iterator(); it.hasNext(); ) {
                if (!new File(it.next()).exists())
                    it.remove();
            }
            if (TextUtils.isEmpty(filter)) {
                // A copy, so later pruning does not change a list observers already hold.
                setValue(new ArrayList<>(items));
                return;
            }
            // Both sides are lowercased with Locale.ROOT and only the file name is matched: filter
            // "IMG" matches "/dcim/img_01.jpg" but not a folder named IMG.
            String needle = filter.toLowerCase(Locale.ROOT);
            ArrayList<String> shown = new ArrayList<>();
            for (String path : items) {
                if (new File(path).getName().toLowerCase(Locale.ROOT).contains(needle))
                    shown.add(path);
            }
            setValue(shown);
        }
    }
}
