/*
 * Shows scanned files by path in a RecyclerView and tracks which ones the user checked.
 * updateItems replaces the list and drops checks on paths no longer shown; a tap toggles a path in
 * selectedPaths and rebinds that row; deselect handles each item a task finished, removing rows
 * whose files are gone. After the selection changes, the activity, if still reachable through the
 * soft reference, is told to update its bottom bar. The remaining getters give the selection to
 * callers as copies.
 */
package com.cyvelor.photovault.scan;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.util.Pair;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvelor.photovault.BaseActivity;
import com.cyvelor.photovault.R;
import com.cyvelor.photovault.StorageUtils;

import app.databinding.ScanFileRowBinding;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import util.FileTypeUtils;
import util.MimeUtils;

/**
 * Binds the file paths found by a scan. Selection is keyed by path and keeps the order in which
 * items were checked.
 */
public class ScanResultAdapter extends RecyclerView.Adapter<ScanResultAdapter.ScanViewHolder> {
    /**
     * Held softly, so every use checks for null before touching the activity.
     */
    SoftReference<BaseActivity> activityRef;
    /**
     * Replaced by a copy on every updateItems, so positions always index this list.
     */
    List<String> items = new ArrayList<>();
    /**
     * A LinkedHashSet keeps the order paths were checked and holds each path once.
     */
    Set<String> selectedPaths = new LinkedHashSet<>();
    /**
     * Storage roots with the primary first. A path under any later root is on an SD card.
     */
    String[] storageRoots;

    public ScanResultAdapter(BaseActivity activity) {
        activityRef = new SoftReference<>(activity);
        // Read once here; with no activity the roots stay null and no row shows the SD card mark.
        storageRoots = activity != null ? StorageUtils.getStoragePaths(activity) : null;
    }

    static class ScanViewHolder extends RecyclerView.ViewHolder {
        ScanFileRowBinding binding;

        public ScanViewHolder(ScanFileRowBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }

    /**
     * Replaces the shown paths. Checked paths that are no longer shown are unchecked, so an action
     * only ever applies to visible rows.
     */
    public void updateItems(ArrayList<String> newItems) {
        // Copied so later changes to the caller's list do not shift positions under the adapter.
        items = newItems != null ? new ArrayList<>(newItems) : new ArrayList<>();
        // retainAll reports whether anything was removed. Example: checked {a, b} with new items
        // [a, c] drops b and returns true.
        boolean changed = selectedPaths.retainAll(items);
        notifyDataSetChanged();
        BaseActivity activity = activityRef.get();
        if (changed && activity != null)
            activity.updateBottomBar();
    }

    @NonNull
    @Override
    public ScanViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return new ScanViewHolder(ScanFileRowBinding.inflate(inflater, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ScanViewHolder holder, int position) {
        String path = items.get(position);
        holder.binding.titleText.setText(new File(path).getName());
        holder.binding.iconImage.setImageResource(FileTypeUtils.getIconForMimeType(MimeUtils.getMimeType(path, false)));

        // INVISIBLE rather than GONE keeps the row layout the same either way.
        if (isOnSdCard(path))
            holder.binding.sdcardImage.setVisibility(View.VISIBLE);
        else
            holder.binding.sdcardImage.setVisibility(View.INVISIBLE);

        if (selectedPaths.contains(path))
            holder.binding.checkboxImage.setImageResource(R.drawable.ic_checked);
        else
            holder.binding.checkboxImage.setImageResource(R.drawable.ic_unchecked);

        // Both listeners take the holder, not the bound position, so the position is read at tap
        // time.
        holder.binding.checkboxImage.setOnClickListener((v) -> toggleSelection(holder, v));
        holder.itemView.setOnClickListener((v) -> toggleSelection(holder, v));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    private boolean isOnSdCard(String path) {
        if (storageRoots == null || storageRoots.length <= 1)
            return false;
        // Starts at 1 to skip the primary storage.
        for (int i = 1; i < storageRoots.length; i++) {
            // A plain prefix test; paths under the primary root at index 0 are never counted.
            if (storageRoots[i] != null && path.startsWith(storageRoots[i]))
                return true;
        }
        return false;
    }

    private void toggleSelection(ScanViewHolder holder, View view) {
        // Ignores taps on a row that is being removed or is not yet laid out.
        int position = holder.getAdapterPosition();
        if (position == RecyclerView.NO_POSITION)
            return;
        String path = items.get(position);
        if (selectedPaths.contains(path))
            selectedPaths.remove(path);
        else
            selectedPaths.add(path);
        // Only this row rebinds to show its new checkbox state.
        notifyItemChanged(position);
        BaseActivity activity = activityRef.get();
        if (activity != null)
            activity.updateBottomBar();
    }

    public List<String> getSelectedPaths() {
        // A copy, so callers cannot change the selection.
        return new ArrayList<>(selectedPaths);
    }

    /**
     * Called for each item a task has finished with. A path whose file is gone (locked or moved
     * to the trash) also leaves the list.
     */
    public void deselect(String path) {
        selectedPaths.remove(path);
        // A path not shown gives -1 and is only unchecked.
        int position = items.indexOf(path);
        if (position < 0)
            return;
        // The file's existence decides between removing the row and just redrawing it unchecked.
        if (!new File(path).exists()) {
            items.remove(position);
            notifyItemRemoved(position);
        } else {
            notifyItemChanged(position);
        }
    }

    public boolean hasMultipleSelected() {
        return selectedPaths.size() > 1;
    }

    public boolean hasNoSelection() {
        return selectedPaths.size() == 0;
    }

    /**
     * Pairs of path and MIME type, in the order the items were checked. Null when nothing is
     * selected.
     */
    public List<Pair<String, String>> getDetailPairs() {
        // Returns null rather than an empty list.
        if (selectedPaths.size() == 0)
            return null;
        List<Pair<String, String>> pairs = new ArrayList<>();
        for (String path : selectedPaths)
            pairs.add(new Pair<>(path, MimeUtils.getMimeType(path, false)));
        return pairs;
    }
}
