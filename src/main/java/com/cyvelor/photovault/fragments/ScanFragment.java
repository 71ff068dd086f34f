/*
 * Walks every readable storage volume on a background task and collects the files whose names end
 * with one of the configured search extensions. The result list goes into the ScanViewModel's
 * LiveData, whose observer pushes it into a ScanResultAdapter, and the text field filters that
 * list. One button starts and stops the scan. The scanning flag and scanTask field record whether
 * a walk is running, and the walk ends either by completing or by being cancelled. While the walk
 * runs, the path of a recently checked file is shown as progress.
 */
package com.cyvelor.photovault.fragments;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.util.Pair;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvelor.photovault.AppPreferences;
import com.cyvelor.photovault.R;
import com.cyvelor.photovault.model.MediaConstants;
import com.cyvelor.photovault.scan.ScanResultAdapter;
import com.cyvelor.photovault.scan.ScanViewModel;

import java.io.File;
import java.lang.ref.SoftReference;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class ScanFragment extends BaseFragment {
    View rootView;
    TextView scanButton;
    /**
     * True from startScan until the task delivers results, is cancelled through stopScan, or
     * finishes the activity.
     */
    boolean scanning;
    ScanViewModel viewModel;
    ScanTask scanTask;
    ScanResultAdapter adapter;

    /**
     * The one button acts as a toggle; startScan changes its label to cancel while the walk runs.
     */
    private void onScanButtonClick(View view) {
        if (scanning) {
            stopScan();
        } else {
            startScan();
        }
    }

    /**
     * Runs when a cancelled scan found nothing, and closes the host activity.
     */
    void cancelAndFinish() {
        scanning = false;
        scanTask = null;
        getActivity().finish();
    }

    /**
     * Replaces the scan controls with the filter field and clears the running state. The button is
     * hidden, so this view offers no second scan once results are shown.
     */
    void showScanResults(ArrayList<String> items) {
        scanButton.setVisibility(View.GONE);
        rootView.findViewById(R.id.tv_scan_status).setVisibility(View.INVISIBLE);
        rootView.findViewById(R.id.outlinedTextField).setVisibility(View.VISIBLE);
        scanning = false;
        scanTask = null;
        if (null != viewModel) {
            viewModel.getResults().setItems(items);
        }
    }

    /**
     * Holds the fragment through a SoftReference, so the task does not keep it alive; when the
     * reference has been cleared, the result, cancel and progress callbacks do nothing.
     */
    static class ScanTask extends AsyncTask<List<String>/* paths */, String/* Progress */, ArrayList<String>/* Result */> {
        SoftReference<ScanFragment> fragmentRef;
        String extensions[];
        /**
         * Time of the last published progress, used to throttle status updates.
         */
        long lastProgressTime;

        public ScanTask(ScanFragment fragment, String extensions[]) {
            fragmentRef = new SoftReference<>(fragment);
            this.extensions = extensions;
            lastProgressTime = System.currentTimeMillis();
        }

        /**
         * Plain, case-sensitive suffix match: with an extension "jpg", "a.jpg" matches but "a.JPG"
         * does not. An empty extensions array matches nothing.
         */
        boolean matchesExtension(String path) {
            for (String ext : extensions) {
                if (path.endsWith(ext)) {
                    return true;
                }
            }
            return false;
        }

        @Override
        protected ArrayList<String> doInBackground(List<String>... lists) {
            List<String> paths = lists[0];
            ArrayList<String> items = new ArrayList<>();
            // Copied so that the caller's list is never modified while the walk adds and removes
            // entries.
            List<String> directories = new ArrayList<>();
            for (String path : paths) {
                directories.add(path);
            }
            // The directory list works as a stack: subdirectories are inserted at the front and
            // taken from the front, so the walk goes depth-first.
            while (directories.size() > 0) {
                if (isCancelled()) {
                    break;
                }
                String root = directories.get(0);
                directories.remove(0);
                if (root == null) {
                    continue;
                }
                File rootFile = new File(root);
                // Paths that are missing or are not directories are skipped, and so are
                // directories whose listing fails and returns null.
                if (!(rootFile.exists() && rootFile.isDirectory())) {
                    continue;
                }
                File[] list = rootFile.listFiles();
                if (list == null) {
                    continue;
                }

                for (File f : list) {
                    // Cancellation is checked per entry as well as per directory, so a cancel
                    // stops the walk in the middle of a large directory, and the items found so
                    // far are returned.
                    if (isCancelled()) {
                        break;
                    }
                    if (f.isDirectory()) {
                        directories.add(0, f.getAbsolutePath());
                    } else if (!f.isDirectory()) {
                        String fileName = f.getAbsolutePath();
                        if (matchesExtension(fileName)) {
                            items.add(fileName);
                        }
                        long time = System.currentTimeMillis();
                        // Progress is published at most once per 50 ms. If the clock moves
                        // backwards, the second condition resets the throttle instead of blocking
                        // updates until the clock catches up.
                        if (time - lastProgressTime > 50 || time < lastProgressTime) {
                            lastProgressTime = time;
                            publishProgress(fileName);
                        }
                    }
                }
            }
            return items;
        }

        @Override
        protected void onPostExecute(ArrayList<String> items) {
            super.onPostExecute(items);
            ScanFragment fragment = fragmentRef.get();
            if (null == fragment) {
                return;
            }
            fragment.showScanResults(items);
        }

        @Override
        protected void onCancelled(ArrayList<String> items) {
            super.onCancelled(items);
            ScanFragment fragment = fragmentRef.get();
            if (null == fragment) {
                return;
            }
            if (null != items && items.size() > 0) {
                fragment.showScanResults(items);
            } else {
                fragment.cancelAndFinish();
            }
        }

        @Override
        protected void onProgressUpdate(String... progress) {
            super.onProgressUpdate(progress);
            String path = progress[0];
            ScanFragment fragment = fragmentRef.get();
            if (null == fragment || null == path) {
                return;
            }
            fragment.updateStatus(path);
        }
    }

    /**
     * Lists the mounted volume paths through reflective StorageManager calls: getVolumeList with
     * StorageVolume.getPath from API 24, and getVolumePaths below that. Volumes reporting zero
     * blocks are dropped. From API 24, a volume is also dropped unless its path exists and can be
     * read. Any exception ends the lookup but keeps the paths found so far. If nothing was found,
     * the primary external storage directory is used as the single root.
     */
    List<String> getStorageRoots() {
        List<String> paths = new ArrayList<>();

        try {
            StorageManager storageManager = (StorageManager) getContext().getSystemService(Context.STORAGE_SERVICE);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Method getVolumeList = StorageManager.class.getMethod("getVolumeList");
                StorageVolume[] volumes = (StorageVolume[]) getVolumeList.invoke(storageManager);

                Method getPath = StorageVolume.class.getMethod("getPath");

                for (StorageVolume volume : volumes) {
                    String path = (String) getPath.invoke(volume);
                    if (new StatFs(path).getBlockCountLong() <= 0)
                        continue;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && volume.isRemovable()) {
                        File f=new File(path);
                        if (f.exists() && f.canRead()) {
                            paths.add(path);
                        }
                    } else {
                        File f=new File(path);
                        if (f.exists() && f.canRead()) {
                            paths.add(path);
                        }
                    }
                }
            } else {
                Method getVolumePaths = StorageManager.class.getMethod("getVolumePaths");
                String[] volumes = (String[]) getVolumePaths.invoke(storageManager);

                for (String path : volumes) {
                    if (new StatFs(path).getBlockCountLong() <= 0)
                        continue;
                    paths.add(path);
                }
            }
        } catch (Exception e) {
            // ignored; falls back to the primary external storage below
        }

        if (paths.size() == 0) {
            paths.add(Environment.getExternalStorageDirectory().getAbsolutePath());
        }
        return paths;
    }

    public void startScan() {
        // A second start while a walk is running is ignored.
        if (scanning) {
            return;
        }
        scanning = true;
        rootView.findViewById(R.id.outlinedTextField).setVisibility(View.INVISIBLE);
        rootView.findViewById(R.id.tv_scan_status).setVisibility(View.VISIBLE);
        scanButton.setText(R.string.common_dialog_cancel);
        scanTask = new ScanTask(this, AppPreferences.getSearchMaskExtensions(getContext()));
        // Runs on the thread pool executor, so this walk does not wait behind other AsyncTasks
        // queued on the default serial executor.
        scanTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, getStorageRoots());
    }

    void stopScan() {
        scanning = false;
        if (null != scanTask) {
            try {
                // cancel(false) does not interrupt the thread; the walk stops at its next
                // isCancelled check, and onCancelled then decides between showing results and
                // finishing.
                scanTask.cancel(false);
            } catch (Throwable ignored) {
            }
        }
        // Cleared right away, although the task still finishes its own callbacks.
        scanTask = null;
    }

    public void updateStatus(String status) {
        TextView tv = rootView.findViewById(R.id.tv_scan_status);
        if (null == tv) {
            return;
        }
        tv.setText(status);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.scan_fragment, container, false);

        scanButton = rootView.findViewById(R.id.scan_button);
        scanButton.setOnClickListener(this::onScanButtonClick);
        scanning = false;

        RecyclerView list = rootView.findViewById(R.id.scan_list);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getContext(),
                DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(getResources().getDrawable(R.drawable.horizontal_divider));
        list.addItemDecoration(dividerItemDecoration);

        // The filter field stays hidden until showScanResults reveals it.
        rootView.findViewById(R.id.outlinedTextField).setVisibility(View.INVISIBLE);

        viewModel = new ViewModelProvider(this).get(ScanViewModel.class);

        EditText filterEdit = rootView.findViewById(R.id.search_edit);
        filterEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (viewModel == null) {
                    return;
                }
                if (null != s) {
                    // Each edit sends the whole current text to the results LiveData as its
                    // filter.
                    viewModel.getResults().setFilter(s.toString());
                }
            }
        });

        viewModel.getResults().observe(getViewLifecycleOwner(), new Observer<>() {
            @Override
            public void onChanged(ArrayList<String> items) {
                // The adapter is created the first time results arrive and then reused for later
                // updates; from then on isSelectionMode reports true.
                if (adapter == null) {
                    adapter = new ScanResultAdapter(getBaseActivity());
                }
                adapter.updateItems(items);
                list.setAdapter(adapter);
            }
        });

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A scan still running when the view goes away is cancelled, so the file walk stops.
        if (null != scanTask && scanning) {
            try {
                scanTask.cancel(false);
            } catch (Throwable ignored) {
            }
        }
    }

    @Override
    public List<MediaConstants.ActionButton> getActionButtons() {
        // With one image selected the result has four actions (share, lock, trash, wallpaper);
        // otherwise it has the first three.
        if (!isSelectionMode() || isSelectionEmpty()) {
            return null;
        }
        List<MediaConstants.ActionButton> actions = new ArrayList<>();
        actions.add(MediaConstants.ActionButton.BUTTON_SHARE);
        actions.add(MediaConstants.ActionButton.BUTTON_LOCK);
        actions.add(MediaConstants.ActionButton.BUTTON_MOVE_TO_TRASH);
        if (isSingleImageSelected()) {
            actions.add(MediaConstants.ActionButton.BUTTON_SET_AS_WALLPAPER);
        } else if (isSingleVideoSelected()) {
        }
        return actions;
    }

    @Override
    public List<String> getSelectedPaths() {
        if (adapter != null) {
            return adapter.getSelectedPaths();
        } else {
            return null;
        }
    }

    @Override
    public boolean handleBack() {
        // While a walk is running, back cancels it instead of leaving the screen.
        if (scanning) {
            stopScan();
            return true;
        }
        return false;
    }

    @Override
    public boolean isSelectionMode() {
        // There is no separate selection mode here; selection is available as soon as results have
        // produced an adapter.
        return adapter != null;
    }

    @Override
    public void deselectItem(String path) {
        adapter.deselect(path);
    }

    @Override
    public boolean hasMultipleSelected() {
        if (adapter != null) {
            return adapter.hasMultipleSelected();
        } else {
            return false;
        }
    }

    @Override
    public boolean isSelectionEmpty() {
        if (adapter != null) {
            return adapter.hasNoSelection();
        }
        return true;
    }

    @Override
    public boolean isFromMediaStore() {
        // Selected entries are filesystem paths found by the walk, not MediaStore ids.
        return false;
    }

    @Override
    public void refreshData() {
    }

    @Override
    public List<Pair<String, String>> getDetailPairs() {
        // Details come from the scan result adapter's current selection.
        return adapter.getDetailPairs();
    }
}
