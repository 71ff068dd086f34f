/*
 * Shows the chosen media as a horizontal row of thumbnails, each with a close button, built from a
 * list of path strings. Tapping close only reports the path to SelectedListener.onItemRemoved. The
 * list changes only when updateSelected is called, which adds or removes the path and rebinds.
 * Paths are media store ids when mediaStoreMode is set and file paths otherwise, as in
 * PhotoSliderAdapter.
 */
package com.cyvelor.photovault.gallery;

import android.content.Context;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.cyvelor.photovault.MediaUtils;
import com.cyvelor.photovault.R;
import com.cyvelor.photovault.db.LockedMediaDb;
import util.FileTypeUtils;

import java.util.ArrayList;
import java.util.List;

public class SelectedPhotosAdapter extends RecyclerView.Adapter<SelectedPhotosAdapter.SelectedViewHolder> {
    /**
     * The caller's list object is kept, so adds and removes in updateSelected also change the
     * caller's list.
     */
    private List<String> paths;
    private Context context;
    private boolean mediaStoreMode;
    SelectedListener listener;

    public interface SelectedListener {
        void onItemRemoved(String photoPath);
    }

    public static class SelectedItem {
        String path;
        boolean selected;
        boolean flagged;
        public SelectedItem(String photoPath, boolean photoSelected, boolean isFlagged) {
            path = photoPath;
            selected = photoSelected;
            flagged = isFlagged;
        }
    }

    public SelectedPhotosAdapter(Context context, SelectedListener listener, List<String> paths, boolean storeMode) {
        this.paths = paths;
        // A null list becomes an empty one, so the row shows nothing.
        if(this.paths == null)
            this.paths = new ArrayList<>();
        this.context = context;
        mediaStoreMode = storeMode;
        this.listener = listener;
    }

    /**
     * Does not change the list; the listener is expected to call updateSelected to remove the
     * item.
     */
    private void onRemoveClicked(int pos, View view) {
        if(listener != null)
            listener.onItemRemoved(paths.get(pos));
    }

    @Override
    public void onBindViewHolder(@NonNull SelectedViewHolder holder, final int position) {
        // Skips holders no longer bound to an adapter position.
        if(holder.getAdapterPosition() == RecyclerView.NO_POSITION)
            return;
        if(position < 0 || position >= paths.size())
            return;
        String path = paths.get(position);
        // In media store mode this generic icon stays the placeholder, since no type lookup is
        // done there.
        int icon = R.drawable.ic_file;
        if(!mediaStoreMode) {
            int type = LockedMediaDb.getMediaType(path);
            String mime = LockedMediaDb.getMimeType(path);
            if(type == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO)
                icon = R.drawable.ic_file_video;
            else if(type == MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE)
                icon = R.drawable.ic_file_photo;
            else if(type == MediaStore.Files.FileColumns.MEDIA_TYPE_AUDIO)
                icon = R.drawable.ic_file_audio;
            else
                icon = FileTypeUtils.getIconForMimeType(mime);
            holder.thumbnail.setImageResource(icon);
        }
        if(mediaStoreMode) {
            // The path must parse as a long id here, or Long.parseLong throws
            // NumberFormatException.
            Glide.with(context).load(MediaUtils.getMediaUri(Long.parseLong(path))).placeholder(icon).into(holder.thumbnail);
        } else {
            Glide.with(context).load(path).placeholder(icon).into(holder.thumbnail);
        }
        holder.closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRemoveClicked(position, v);
            }
        });
    }

    @NonNull
    @Override
    public SelectedViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Passing the parent with attachToRoot false lets the row take the parent's layout params
        // while the RecyclerView attaches it.
        View view = LayoutInflater.from(context).inflate(R.layout.row_gallery_selected_item, parent, false);
        return new SelectedViewHolder(view);
    }

    /**
     * Adding a path already present, or removing one that is absent, changes nothing and triggers
     * no rebind; remove drops the first equal string.
     */
    public void updateSelected(String path, boolean selected) {
        if(selected) {
            if(!paths.contains(path)) {
                paths.add(path);
                notifyDataSetChanged();
            }
        }else {
            if(paths.contains(path)) {
                paths.remove(path);
                notifyDataSetChanged();
            }
        }
    }

    @Override
    public int getItemCount() {
        return paths.size();
    }

    static class SelectedViewHolder extends RecyclerView.ViewHolder {
        AppCompatImageView thumbnail, closeButton;

        public SelectedViewHolder(@NonNull View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.img_item);
            closeButton = itemView.findViewById(R.id.img_close);
        }
    }
}
