/*
 * Binds rows of a MediaStore cursor into a RecyclerView list, where each row shows a name, a
 * location, a thumbnail, a marker for secondary storage volumes and a selection checkbox. bindView
 * fills each row and stores the cursor position in the row's tag, and the click handlers read that
 * tag back to reposition the shared cursor before reading the row's id and MIME type. Selected
 * items are kept in selectedItems, and after each toggle the activity is told to refresh its
 * bottom bar. The activity is held through a SoftReference, and work that needs it is skipped once
 * it is cleared. On Android Q and later the absolute DATA path is not read; the volume name and
 * relative path are used instead.
 */
package com.cyvelor.photovault.model;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.util.Pair;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.cyvelor.photovault.AppPreferences;
import com.cyvelor.photovault.MediaUtils;
import com.cyvelor.photovault.R;
import com.cyvelor.photovault.SelectFileActivity;
import com.cyvelor.photovault.StorageUtils;
import com.cyvelor.photovault.filesystem.FileOpener;
import com.cyvelor.photovault.widget.ShapedImageView;

import util.VersionUtils;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import util.FileTypeUtils;
import util.MimeUtils;

public class SelectFileAdapter extends CursorRecyclerAdapter<SelectFileAdapter.SelectFileViewHolder>  {
    /**
     * Keys are MediaStore ids and values are the MIME type from getMimeType, so a value is never
     * empty. LinkedHashMap keeps ids in the order they were picked, which is the order
     * getSelectedIds and getSelectedMimeTypes return.
     */
    Map<Long, String> selectedItems = new LinkedHashMap<>();
    /**
     * Can be cleared by the garbage collector, which is why every use checks the result of get()
     * for null.
     */
    SoftReference<SelectFileActivity> activityRef;
    /**
     * Controls whether bindView shows or removes the checkbox; starts true.
     */
    boolean selectable;

    public SelectFileAdapter(Context context, Cursor c, SelectFileActivity activity) {
        super(context, c);
        activityRef = new SoftReference<>(activity);
        selectable = true;
    }

    // The first storage directory is the primary one; any later match means a secondary (SD card) volume.
    private boolean isOnSdCard(Cursor cursor) {
        SelectFileActivity activity = activityRef.get();
        if( activity == null )
            return false;

        if( cursor == null || cursor.isClosed() )
            return false;
        String storages[] = StorageUtils.getStoragePaths(activity);
        // With fewer than two storage paths there is no secondary volume to match, so every row
        // counts as primary.
        if( storages == null || storages.length <= 1 )
            return false;
        // Below Q the file's absolute path is matched by prefix against each non-primary root, for
        // example "/storage/1234-ABCD/DCIM/a.jpg" starts with "/storage/1234-ABCD".
        if( !VersionUtils.isAtLeastQ() ) {
            String path = null;
            int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
            if( index >= 0 )
                path = cursor.getString(index);
            for( int i = 1 ; i < storages.length ; i ++ ) {
                if( path != null && path.startsWith(storages[i]) )
                    return true;
            }
        } else {
            // On Q and later only the volume name is available, so a match is a case-insensitive
            // substring test, for example volume "1234-abcd" found inside "/storage/1234-ABCD".
            String volume = null;
            int index = cursor.getColumnIndex(MediaStore.MediaColumns.VOLUME_NAME);
            if( index >= 0 )
                volume = cursor.getString(index);
            for( int i = 1 ; i < storages.length ; i ++ ) {
                if( volume != null && storages[i].toLowerCase().indexOf(volume.toLowerCase()) >= 0 )
                    return true;
            }
        }

        return false;
    }

    private void loadThumbnail(ShapedImageView imageView, Cursor cursor) {
        long id = getId(cursor);
        // The content URI is built from the external Files collection and the row id; Glide loads
        // the thumbnail from it.
        Uri thisUri  = ContentUris.withAppendedId(MediaStore.Files.getContentUri("external"), id);
        String mimeType = null;
        int index = cursor.getColumnIndex(MediaStore.MediaColumns.MIME_TYPE);
        if( index >= 0 )
            mimeType = cursor.getString(index);
        String fileName = null;
        index = cursor.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME);
        if( index >= 0 )
            fileName = cursor.getString(index);
        // When DISPLAY_NAME is empty, the name is taken from the DATA path, but only below Q where
        // that column is read.
        if (TextUtils.isEmpty(fileName) && !VersionUtils.isAtLeastQ() ) {
            index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            if (index >= 0) {
                fileName = cursor.getString(index);
                if (!TextUtils.isEmpty(fileName)) {
                    fileName = MediaUtils.getFileNameFromPath(fileName);
                }
            }
        }
        // A type guessed from the file name's extension, used only when the cursor gives no MIME
        // type.
        String fileType = null;
        if( !TextUtils.isEmpty(fileName) )
            fileType = MimeUtils.getMimeType(fileName, false);
        int resId;
        // The cursor's MIME type wins whenever the column is present and non-null, even if it is
        // an empty string.
        if( mimeType != null )
            resId = FileTypeUtils.getIconForMimeType(mimeType);
        else
            resId = FileTypeUtils.getIconForMimeType(fileType);
        SelectFileActivity activity = activityRef.get();
        if( activity != null ) {
            // The icon for the type is shown as a placeholder until the thumbnail loads, or in its
            // place if loading fails.
            Glide.with(activity).load(thisUri).placeholder(resId).into(imageView);
        }
    }

    private void bindTitle(TextView titleView, Cursor cursor) {
        if( cursor == null || cursor.isClosed() )
            return;
        String title = null;
        // Title order is the file name cut from the DATA path (below Q only), then DISPLAY_NAME,
        // then TITLE. If all three are empty the view keeps whatever text it already had.
        if( !VersionUtils.isAtLeastQ() ) {
            int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            if( index >= 0 )
                title = cursor.getString(index);
            if( !TextUtils.isEmpty(title) )
                title = MediaUtils.getFileNameFromPath(title);
        }
        if( TextUtils.isEmpty(title) ) {
            int index = cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME);
            if( index >= 0 )
                title = cursor.getString(index);
        }
        if( TextUtils.isEmpty(title) ) {
            int index = cursor.getColumnIndex(MediaStore.Images.Media.TITLE);
            if( index >= 0 )
                title = cursor.getString(index);
        }
        if( !TextUtils.isEmpty(title) ) {
            titleView.setText(title);
        }
    }

    private void bindPath(TextView pathView, Cursor cursor) {
        SelectFileActivity activity = activityRef.get();
        if( activity == null )
            return;
        if( cursor == null || cursor.isClosed() )
            return;
        // Below Q the full DATA path is shown as is.
        if( !VersionUtils.isAtLeastQ() ) {
            String path = null;
            int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            if( index >= 0 )
                path = cursor.getString(index);
            if( !TextUtils.isEmpty(path) )
                pathView.setText(path);
        } else {
            // On Q and later the path is rebuilt as volume root plus RELATIVE_PATH. For example,
            // volume "external_primary" with storages[0] "/storage/emulated/0" and relative path
            // "DCIM/Camera/" gives "/storage/emulated/0/DCIM/Camera/".
            String relativeDir = null;
            int index = cursor.getColumnIndex(MediaStore.MediaColumns.RELATIVE_PATH);
            if( index >= 0 )
                relativeDir = cursor.getString(index);
            index = cursor.getColumnIndex(MediaStore.MediaColumns.VOLUME_NAME);
            if( index >= 0 ) {
                String volume = cursor.getString(index);
                if( volume != null ) {
                    String storages[] = StorageUtils.getStoragePaths(activity);
                    // The primary volume maps to the first storage path, or to the legacy external
                    // storage directory when no paths are known.
                    if( volume.equals(MediaStore.VOLUME_EXTERNAL_PRIMARY) ) {
                        if( storages != null && storages.length >= 1 )
                            volume = storages[0];
                        else
                            volume = Environment.getExternalStorageDirectory().getAbsolutePath();
                    } else if( storages != null ) {
                        // Other volumes map to the first storage path that contains the volume
                        // name, ignoring case; if none does, the raw volume name is used as the
                        // root.
                        String selected = volume;
                        for( String storage: storages ) {
                            if( storage == null )
                                continue;
                            if( storage.toLowerCase().lastIndexOf(selected.toLowerCase()) >= 0 ) {
                                volume = storage;
                                break;
                            }
                        }
                    }
                    // A relative path that is empty or just "/" means the file sits at the volume
                    // root, so the root alone is shown.
                    if (TextUtils.isEmpty(relativeDir) || relativeDir.equals("/"))
                        relativeDir = volume;
                    else
                        relativeDir = volume + "/" + relativeDir;
                }
            }
            if( !TextUtils.isEmpty(relativeDir) )
                pathView.setText(relativeDir);
        }
    }

    private void toggleSelection(SelectFileViewHolder viewHolder, Cursor cursor, View v) {
        // A holder with no adapter position is being removed or not yet laid out, so its tag may
        // not match live data.
        if (viewHolder.getAdapterPosition() == RecyclerView.NO_POSITION) {
            return;
        }

        // The cursor is shared by all rows and is left wherever the last bind moved it, so it must
        // be moved to this row's stored position before reading id and type.
        int position = (Integer)viewHolder.itemView.getTag();
        cursor.moveToPosition(position);
        long id = getId(cursor);
        String mimeType = getMimeType(cursor);
        // An id of -1 means the cursor has no _ID column, so there is nothing to store.
        if (id == -1) {
            return;
        }

        if (selectedItems.containsKey(id)) {
            selectedItems.remove(id);
        } else {
            selectedItems.put(id, mimeType);
        }
        // Rebinding this row swaps the checkbox image to match the new state.
        notifyItemChanged(position);

        SelectFileActivity activity = activityRef.get();
        if( activity != null )
            activity.updateBottomBar();
    }

    private void openItem(SelectFileViewHolder viewHolder, Cursor cursor, View v) {
        if (viewHolder.getAdapterPosition() == RecyclerView.NO_POSITION) {
            return;
        }

        // Same repositioning as in toggleSelection, for the same shared-cursor reason.
        int position = (Integer)viewHolder.itemView.getTag();
        cursor.moveToPosition(position);
        long id = getId(cursor);
        String mimeType = getMimeType(cursor);
        if (id == -1) {
            return;
        }

        Uri uri = ContentUris.withAppendedId(MediaStore.Files.getContentUri("external"), id);
        SelectFileActivity activity = activityRef.get();
        if( activity != null )
            FileOpener.openUriWithMime(activity, uri, mimeType, AppPreferences.getPreferences(activity));
    }

    @NonNull
    @Override
    public SelectFileViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.row_select_file, parent, false);
        return new SelectFileViewHolder(view);
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
        // Every row is rebound so that each checkbox is shown or removed.
        this.notifyDataSetChanged();
    }

    @Override
    public void bindView(SelectFileViewHolder viewHolder, Cursor cursor) {
        long id = getId(cursor);
        bindTitle(viewHolder.titleView, cursor);
        bindPath(viewHolder.pathView, cursor);
        if (isOnSdCard(cursor))
            viewHolder.sdcardIcon.setVisibility(View.VISIBLE);
        else
            viewHolder.sdcardIcon.setVisibility(View.INVISIBLE);
        loadThumbnail(viewHolder.iconView, cursor);
        // GONE frees the checkbox's space in the row. The SD card marker uses INVISIBLE instead,
        // which keeps its space so row layouts stay aligned.
        if( selectable )
            viewHolder.checkBox.setVisibility(View.VISIBLE);
        else
            viewHolder.checkBox.setVisibility(View.GONE);
        if (selectedItems.containsKey(id))
            viewHolder.checkBox.setImageResource(R.drawable.ic_checked);
        else
            viewHolder.checkBox.setImageResource(R.drawable.ic_unchecked);

        // The position stored here is what the click handlers use to find this row's data in the
        // cursor later.
        viewHolder.itemView.setTag(cursor.getPosition());
        // Listeners are replaced on every bind, so a recycled holder always acts on its current
        // position through the tag.
        viewHolder.checkBox.setOnClickListener((View v) -> toggleSelection(viewHolder, cursor, v));
        viewHolder.itemView.setOnClickListener((View v) -> openItem(viewHolder, cursor, v));
    }

    long getId(Cursor cursor) {
        // Returns -1 when the cursor has no _ID column; callers treat that as "skip".
        int index = cursor.getColumnIndex(MediaStore.MediaColumns._ID);
        if( index < 0 )
            return -1;
        return cursor.getLong(index);
    }

    String getMimeType(Cursor cursor) {
        int index = cursor.getColumnIndex(MediaStore.MediaColumns.MIME_TYPE);
        String mimeType = null;
        if( index >= 0 )
            mimeType = cursor.getString(index);
        if (TextUtils.isEmpty(mimeType))
            mimeType = "*/*";
        return mimeType;
    }

    /**
     * Ids are returned as decimal strings in selection order; an empty selection gives an empty
     * list.
     */
    public List<String> getSelectedIds() {
        List<String> retlist = new ArrayList<>();
        for( long id: selectedItems.keySet() )
            retlist.add(String.valueOf(id));
        return retlist;
    }

    public List<Pair<String, String>> getSelectedMimeTypes() {
        List<Pair<String, String>> retlist = new ArrayList<>();
        // Returns null rather than an empty list when nothing is selected, so callers must check
        // for null.
        if( selectedItems.size() == 0 )
            return null;
        for( long id: selectedItems.keySet() ) {
            String mimeType = selectedItems.get(id);
            retlist.add(new Pair<>(Long.toString(id), mimeType));
        }
        return retlist;
    }

    public boolean isSelectionEmpty() {
        return ( selectedItems.size() == 0 );
    }

    /**
     * Only drops the id from the map; it neither redraws the row nor calls updateBottomBar.
     */
    public void deselect(long id) {
        selectedItems.remove(id);
    }

    public boolean isSelectable() {
        return selectable;
    }

    public boolean hasMultipleSelected() {
        return ( selectedItems.size() > 1 );
    }

    /**
     * Holds the views of one row_select_file row, looked up once when the row is inflated.
     */
    static class SelectFileViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public ShapedImageView iconView;
        public AppCompatImageView checkBox;
        public TextView pathView;
        public View sdcardIcon;

        public SelectFileViewHolder(View v) {
            super(v);
            this.titleView = v.findViewById(R.id.row_title);
            this.iconView = v.findViewById(R.id.row_icon);
            this.checkBox = v.findViewById(R.id.img_checkbox);
            this.pathView = v.findViewById(R.id.tv_path);
            this.sdcardIcon = v.findViewById(R.id.img_sdcard);
        }
    }
}
