/*
 * Drives one RecyclerView that shows either the album list or the media of one album from shared
 * GroupedData, and tracks a multi-selection of media ids. albumIndex chooses the mode: -1 gives
 * album rows (view type 0, three spans), any group index gives media cells (view type 1, four
 * spans). getItemId moves the shared cursor to the item's row as a side effect, and binders and
 * click handlers read the media type from that current row, so it must run first. Selection
 * changes go out through SelectionListener; swapCursor and changeCursor replace the data and keep
 * the open album only while its bucket name is unchanged.
 */
package com.cyvelor.photovault.model;

import android.content.Context;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.util.Pair;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.cyvelor.photovault.R;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class MediaGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    /**
     * groups holds pairs of bucket name and that bucket's ids; itemsById maps an id to its item,
     * and the cursor behind both is observed for changes.
     */
    GroupedCursorLiveData.GroupedData cursorData;
    /**
     * -1 means the album list is shown; any other value is an index into cursorData.groups.
     */
    int albumIndex = -1;
    /**
     * Insertion order is kept, so getSelectedIdStrings and getSelectedMimeTypes list ids in the
     * order they were selected.
     */
    Set<Long> selectedIds;
    private DataSetObserver observer;
    /**
     * Kept so swapCursor can tell whether the same index still holds the same album after a
     * reload.
     */
    String selectedBucket = null;
    private SelectionListener listener;
    private Context context;
    /**
     * Takes effect only inside an album; isSelectionMode reports false on the album list whatever
     * this flag holds.
     */
    boolean selectionMode = false;

    /**
     * These helpers return null or -1 when the column is absent from the projection; e.g. DATA is
     * not in PROJECTION_FULL, so getDataPath gives null on Q cursors.
     */
    public static String getBucketName(Cursor cursor)
    {
        int index = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
        if(index < 0)
            return null;
        return cursor.getString(index);
    }

    public static String getDataPath(Cursor cursor)
    {
        int index = cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA);
        if(index < 0)
            return null;
        return cursor.getString(index);
    }

    public static long getMediaId(Cursor cursor)
    {
        int index = cursor.getColumnIndex(MediaStore.Files.FileColumns._ID);
        if(index < 0)
            return -1;
        return cursor.getLong(index);
    }

    static void loadThumbnail(Context context, long mediaId, AppCompatImageView thumbnail, boolean isVideo)
    {
        // The photo or video icon shows while loading; a failed load leaves the generic file icon
        // instead.
        final int defaultResId = isVideo ? R.drawable.ic_file_video : R.drawable.ic_file_photo;
        Glide.with(context).load(getContentUri(mediaId))
            .placeholder(defaultResId).listener(new RequestListener<Drawable>() {
                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource)
                {
                    // Returning false leaves the result to Glide's normal handling of the target.
                    return false;
                }
                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource)
                {
                    thumbnail.setImageResource(R.drawable.ic_file);
                    // Handled here, so Glide puts no placeholder over the file icon.
                    return true;
                }
                }).into(thumbnail);
    }

    private void onAlbumClick(@NonNull AlbumViewHolder holder, View v)
    {
        // Position is read at click time because the holder may have moved since it was bound;
        // NO_POSITION means it is being removed.
        int index = holder.getAdapterPosition();
        if(index == RecyclerView.NO_POSITION)
            return;
        albumIndex = index;
        // Any failure reading the group leaves the album open with a null bucket name, and a later
        // swapCursor then keeps it only if that group's name is also null.
        try {
            selectedBucket = cursorData.groups.get(index).first;
        }catch(Exception e)
        {
            selectedBucket = null;
        }
        // Without a listener or layout manager both the span change and onSelectionChanged are
        // skipped; the full rebind below still switches view type.
        if(listener != null && listener.getLayoutManager() != null) {
            updateSpanCount(listener.getLayoutManager());
            listener.onSelectionChanged();
        }
        notifyDataSetChanged();
    }

    private void onMediaClick(@NonNull MediaViewHolder holder, View v)
    {
        int index = holder.getAdapterPosition();
        if(index == RecyclerView.NO_POSITION)
            return;

        // Toggles membership: tapping id 42 twice adds then removes it, and only the tapped cell
        // is rebound.
        long mediaId = getItemId(index);
        if(selectedIds.contains(mediaId)) {
            selectedIds.remove(mediaId);
        } else {
            selectedIds.add(mediaId);
        }

        notifyItemChanged(index);
        if(listener != null) {
            // false marks an ordinary toggle, unlike the long press that starts selection.
            listener.onMediaToggled(index, false);
            listener.onSelectionChanged();
        }
    }

    private boolean onMediaLongClick(@NonNull MediaViewHolder holder, View v)
    {
        int index = holder.getAdapterPosition();
        if(index == RecyclerView.NO_POSITION)
            return false;

        long mediaId = getItemId(index);
        // A long press only starts selection mode, replacing any earlier selection with this one
        // id; while already selecting it changes nothing but still returns true, consuming the
        // press.
        if(!selectionMode) {
            selectionMode = true;
            selectedIds.clear();
            selectedIds.add(mediaId);
            if(listener != null) {
                listener.onMediaToggled(index, true);
                listener.onSelectionChanged();
            }
            notifyDataSetChanged();
        }
        return true;
    }

    /**
     * Reads the onStorageRoot flag that bindItem set for the row; on the album list no cell is
     * marked.
     */
    private boolean isMarked(int position)
    {
        if(albumIndex == -1)
            return false;
        GroupedCursorLiveData.GroupItem item = cursorData.getItem(albumIndex, position);
        if(item instanceof MediaItem)
            return ((MediaItem)item).onStorageRoot;
        return false;
    }

    private void updateSpanCount(GridLayoutManager layoutManager)
    {
        // Three columns for album rows, four for media cells inside an album.
        if(albumIndex == -1)
            layoutManager.setSpanCount(3);
        else
            layoutManager.setSpanCount(4);
    }

    public boolean exitAlbum()
    {
        // Returns false and changes nothing when already on the album list; otherwise leaves the
        // album but keeps selectedIds and selectionMode.
        if(albumIndex == -1)
            return false;
        albumIndex = -1;
        selectedBucket = null;
        if(listener != null && listener.getLayoutManager() != null) {
            updateSpanCount(listener.getLayoutManager());
            listener.onSelectionChanged();
        }
        notifyDataSetChanged();
        return true;
    }

    public boolean isSelectionMode()
    {
        if(albumIndex == -1)
            return false;
        return selectionMode;
    }

    void bindAlbum(@NonNull AlbumViewHolder holder, int position)
    {
        // also moves the cursor onto the album's first item
        getItemId(position);

        String name = cursorData.groups.get(position).first;
        if(name != null)
            holder.albumTitle.setText(name);
        // The subtitle is the bucket's id count, e.g. "12" for twelve items.
        holder.albumSubTitle.setText(Integer.toString(cursorData.groups.get(position).second.size()));
        // Empty groups get no thumbnail and no click listener, so they cannot be opened.
        if(cursorData.groups.get(position).second.size() > 0) {
            long id = cursorData.getChildItemId(position, 0);
            if(id != -1)
                loadThumbnail(context, id, holder.thumbnail, false);
            holder.itemView.setOnClickListener(v -> onAlbumClick(holder, v));
        }
    }

    void bindMedia(@NonNull MediaViewHolder holder, int position)
    {
        long itemId = getItemId(position);

        // Correct only because getItemId above moved the cursor onto this item's row.
        boolean isVideo = isCurrentVideo();

        loadThumbnail(context, itemId, holder.thumbnail, isVideo);

        // The checked look comes from the id set, so it survives recycling and scrolling.
        if(selectedIds.contains(itemId)) {
            holder.checkBox.setImageResource(R.drawable.ic_checked);
            holder.selectedMask.setVisibility(View.VISIBLE);
        } else {
            holder.checkBox.setImageResource(R.drawable.ic_unchecked);
            holder.selectedMask.setVisibility(View.INVISIBLE);
        }
        // Only while selecting does the check box get a tap handler; a tap on the cell itself goes
        // to onMediaClicked.
        if(isSelectionMode()) {
            holder.checkBox.setVisibility(View.VISIBLE);
            holder.checkBox.setOnClickListener(v -> onMediaClick(holder, v));
        } else
            holder.checkBox.setVisibility(View.INVISIBLE);
        if(isVideo)
            holder.playIcon.setVisibility(View.VISIBLE);
        else
            holder.playIcon.setVisibility(View.INVISIBLE);

        if(isMarked(position)) {
            holder.sdCardIcon.setVisibility(View.VISIBLE);
        } else {
            holder.sdCardIcon.setVisibility(View.INVISIBLE);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int index = holder.getAdapterPosition();
                if(index == RecyclerView.NO_POSITION)
                    return;
                // positions the cursor so that the media type can be read
                getItemId(index);
                boolean isVideo = isCurrentVideo();
                if(listener != null)
                    listener.onMediaClicked(v, index, isVideo);
            }
        } );
        // The long press is what enters selection mode; see onMediaLongClick.
        holder.itemView.setOnLongClickListener(v -> onMediaLongClick(holder, v) );
    }

    public void selectAllInAlbum()
    {
        // Replaces, rather than extends, the selection with every id of the open album; does
        // nothing on the album list or for an out-of-range index.
        if(cursorData == null || albumIndex == -1)
            return;

        if(albumIndex < 0 || albumIndex >= cursorData.groups.size())
            return;

        selectedIds.clear();
        for(Long id : cursorData.groups.get(albumIndex).second) {
            selectedIds.add(id);
        }
        notifyDataSetChanged();
        if(listener != null) {
            listener.onSelectionChanged();
        }
    }

    public void setSelectionMode(boolean mode)
    {
        // Turning the mode off also clears the selection; turning it on keeps what is selected.
        selectionMode = mode;
        if(!mode)
            selectedIds.clear();
        if(listener != null) {
            listener.onSelectionChanged();
        }
        notifyDataSetChanged();
    }

    /**
     * Any change or invalidation of the observed cursor rebinds every row.
     */
    private class MediaDataObserver extends DataSetObserver {
        @Override
        public void onChanged() {
            super.onChanged();
            notifyDataSetChanged();
        }

        @Override
        public void onInvalidated() {
            super.onInvalidated();
            notifyDataSetChanged();
        }
    }
    public interface SelectionListener {
        void onMediaToggled(int index, boolean first);
        void onMediaClicked(View v, int index, boolean isVideo);
        void onSelectionChanged();
        /**
         * Used to change the grid's span count on mode changes; returning null skips that and the
         * matching onSelectionChanged call.
         */
        GridLayoutManager getLayoutManager();
    }

    public MediaGridAdapter(SelectionListener listener, GroupedCursorLiveData.GroupedData cursorData, Context context)
    {
        this.cursorData = cursorData;
        this.listener = listener;
        this.context = context;
        selectedIds = new LinkedHashSet<>();

        observer = new MediaDataObserver();
        // Registered only when a cursor is given here; swapCursor registers it on later cursors.
        if(cursorData != null && cursorData.cursor != null)
            cursorData.cursor.registerDataSetObserver(observer);
    }

    /**
     * Types are MediaStore's MEDIA_TYPE_IMAGE and MEDIA_TYPE_VIDEO, as stored by bindItem. Ids
     * missing from itemsById count as neither.
     */
    public boolean isSingleImageSelected()
    {
        // Exactly one selected id is required; two selected images give false.
        if(selectedIds.size() == 1) {
            long itemId = selectedIds.iterator().next();
            GroupedCursorLiveData.GroupItem item = cursorData.itemsById.get(itemId);
            if (item != null && item instanceof MediaItem) {
                MediaItem mediaItem = (MediaItem)item;
                if (mediaItem.getType() == MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE)
                    return true;
            }
        }
        return false;
    }

    public boolean isSingleVideoSelected()
    {
        if(selectedIds.size() == 1) {
            long itemId = selectedIds.iterator().next();
            GroupedCursorLiveData.GroupItem item = cursorData.itemsById.get(itemId);
            if (item != null && item instanceof MediaItem) {
                MediaItem mediaItem = (MediaItem)item;
                if (mediaItem.getType() == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO)
                    return true;
            }
        }
        return false;
    }

    private boolean isCurrentVideo()
    {
        // Reads whatever row the cursor is on, so callers position it first with getItemId.
        int col = cursorData.cursor.getColumnIndex(MediaStore.Files.FileColumns.MEDIA_TYPE);
        if(col >= 0 && cursorData.cursor.getInt(col) == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO)
            return true;
        return false;
    }

    public GroupedCursorLiveData.GroupedData swapCursor(GroupedCursorLiveData.GroupedData data)
    {
        // Same data returns null and does nothing. Otherwise the observer moves to the new cursor
        // and the old data is returned still open, with selectedIds kept as they were.
        if(this.cursorData == data)
            return null;

        if (this.cursorData != null && this.cursorData.cursor != null && observer != null)
            this.cursorData.cursor.unregisterDataSetObserver(observer);

        GroupedCursorLiveData.GroupedData oldData = this.cursorData;
        this.cursorData = data;
        // The open album survives only if the group at the same index still has the selected
        // bucket name; null data or a shorter group list throws here and returns to the album
        // list.
        if(this.albumIndex != -1) {
            try {
                String bucket = this.cursorData.groups.get(this.albumIndex).first;
                if (bucket != null && !bucket.equals(selectedBucket)) {
                    this.albumIndex = -1;
                    this.selectedBucket = null;
                }
            } catch (Exception ex) {
                this.albumIndex = -1;
                this.selectedBucket = null;
            }
        }

        if (this.cursorData != null && this.cursorData.cursor != null) {
            if (observer != null) {
                this.cursorData.cursor.registerDataSetObserver(observer);
            }
            notifyDataSetChanged();
            return oldData;
        }

        notifyDataSetChanged();
        return oldData;
    }

    public void clearSelection() {
        selectedIds.clear();
        // With no data the ids are still cleared, but no rebind or listener call follows.
        if(cursorData == null)
            return;
        notifyDataSetChanged();
        if(listener != null)
            listener.onSelectionChanged();
    }

    public void setItemSelected(long itemId, boolean selected)
    {
        // Unlike the click handlers, this rebinds but does not call the listener.
        if(selected) {
            selectedIds.add(itemId);
            notifyDataSetChanged();
        } else {
            selectedIds.remove(itemId);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        if(cursorData == null)
            return 0;

        // Album list: one row per group; inside an album: one cell per id in that group.
        if(albumIndex == -1)
            return cursorData.groups.size();
        return cursorData.groups.get(albumIndex).second.size();
    }

    @Override
    public long getItemId(int position) {
        if(cursorData == null)
            return 0;

        // On the album list the cursor is moved to the group's first item, but -1 is returned as
        // album rows carry no media id.
        if(albumIndex == -1) {
            GroupedCursorLiveData.GroupItem item = cursorData.getItem(position, 0);
            if(item != null)
                cursorData.cursor.moveToPosition(item.position);
            return -1;
        }
        GroupedCursorLiveData.GroupItem item = cursorData.getItem(albumIndex, position);
        if(item != null) {
            cursorData.cursor.moveToPosition(item.position);
            return item.id;
        }
        return -1;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // A missing or closed cursor leaves the holder as it was last bound.
        if(cursorData == null || cursorData.cursor == null || cursorData.cursor.isClosed())
            return;

        // View type depends on albumIndex alone, so these casts match the holders
        // onCreateViewHolder made for that type.
        if(getItemViewType(position) == 0) {
            this.bindAlbum((AlbumViewHolder)holder, position);
        } else {
            this.bindMedia((MediaViewHolder)holder, position);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if(viewType == 0)
            return new AlbumViewHolder(LayoutInflater.from(context).inflate(R.layout.row_album, parent, false));
        else
            return new MediaViewHolder(LayoutInflater.from(context).inflate(R.layout.row_date_child, parent, false));
    }

    static public Uri getContentUri(long id)
    {
        return MediaStore.Files.getContentUri("external", id);
    }

    public boolean isAllSelectedInAlbum()
    {
        if(cursorData == null || albumIndex == -1)
            return false;

        if(albumIndex < 0 || albumIndex >= cursorData.groups.size())
            return false;

        // An empty album counts as all selected, since the loop finds no unselected id.
        for(Long id : cursorData.groups.get(albumIndex).second) {
            if(!selectedIds.contains(id))
                return false;
        }
        return true;
    }

    public void changeCursor(GroupedCursorLiveData.GroupedData data)
    {
        // Closes the replaced cursor; swapCursor alone leaves it open for the caller.
        GroupedCursorLiveData.GroupedData oldData = swapCursor(data);
        if (oldData != null && oldData.cursor != null) {
            oldData.cursor.close();
        }
    }

    public boolean isSelected(long id)
    {
        return selectedIds.contains(id);
    }

    public List<String> getSelectedIdStrings()
    {
        // Returns null, not an empty list, when nothing is selected.
        if(selectedIds.size() == 0)
            return null;

        List<String> result = new ArrayList<String>();
        for(Long itemId: selectedIds) {
            result.add(itemId.toString());
        }
        return result;
    }

    public List<Pair<String, String>> getSelectedMimeTypes()
    {
        List<Pair<String, String>> result = new ArrayList<Pair<String, String>>();
        if(selectedIds.size() == 0)
            return null;

        for(long itemId: selectedIds) {
            String type = "*/*";
            GroupedCursorLiveData.GroupItem item = cursorData.itemsById.get(itemId);
            if(item != null && item instanceof MediaItem) {
                MediaItem mediaItem = (MediaItem)item;
                type = mediaItem.getType() == MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE ? "image/*" : "video/*";
            }
            result.add(new Pair(Long.toString(itemId), type));
        }
        return result;
    }

    public boolean hasMultipleSelected()
    {
        return selectedIds.size() > 1;
    }

    public boolean isSelectionEmpty()
    {
        return selectedIds.size() == 0;
    }

    public void deselect(long itemId)
    {
        // No rebind or listener call follows this removal.
        selectedIds.remove(itemId);
    }

    @Override
    public int getItemViewType(int position)
    {
        if(albumIndex == -1)
            return 0;
        else
            return 1;
    }

    public String getSelectedBucket()
    {
        return selectedBucket;
    }

    public int getAlbumIndex()
    {
        return albumIndex;
    }
}
