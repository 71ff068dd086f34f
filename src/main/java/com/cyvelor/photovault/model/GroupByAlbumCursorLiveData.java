/*
 * Describes a MediaStore query over the external files table for images, videos or both, sorted
 * newest taken first, and turns each row into a MediaItem. The overridden getters supply the
 * query's URI, projection, selection, arguments and sort order. acceptsRow, the group and id
 * column names, createItem and bindItem decide which rows are kept, how they are grouped by bucket
 * display name and keyed by _ID, and what each MediaItem records.
 */
package com.cyvelor.photovault.model;

import android.app.Application;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.cyvelor.photovault.StorageUtils;

import util.VersionUtils;

import java.io.File;

public class GroupByAlbumCursorLiveData extends GroupedCursorLiveData {
    private static final String TAG="GroupByAlbumCursorLiveData";
    /**
     * One placeholder for a single media type; the two-placeholder form below matches both types,
     * so getSelectionArgs must return one or two values to fit.
     */
    String mediaTypeSelection = MediaStore.Files.FileColumns.MEDIA_TYPE + "=?";
    String imageVideoSelection = MediaStore.Files.FileColumns.MEDIA_TYPE + "=?"
            + " OR " + MediaStore.Files.FileColumns.MEDIA_TYPE + "=?";
    /**
     * Read once at construction and compared against each row in bindItem.
     */
    String[] storageRoots;

    MediaConstants.MediaFilter filter;

    public GroupByAlbumCursorLiveData(@NonNull Application application, String filterName)
    {
        super(application);
        // valueOf throws IllegalArgumentException for a name that is not a MediaFilter constant.
        filter = MediaConstants.MediaFilter.valueOf(filterName);
        storageRoots = StorageUtils.getStoragePaths(application);
    }

    @Override
    public String[] getProjection() {
        // The Q projection has VOLUME_NAME but no DATA, which is why bindItem and acceptsRow
        // branch on the same version check.
        return VersionUtils.isAtLeastQ() ? MediaConstants.PROJECTION_FULL : MediaConstants.PROJECTION_LEGACY;
    }

    @Override
    public String getSelection() {
        // ALL has no case, so it falls through to the image-or-video selection.
        switch(filter) {
            case ONLY_IMAGES: case ONLY_VIDEOS:
                return mediaTypeSelection;
        }
        return imageVideoSelection;
    }

    @Override
    public String[] getSelectionArgs() {
        switch(filter) {
            case ONLY_IMAGES:
                return new String[] { Integer.toString(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE) };
            case ONLY_VIDEOS:
                return new String[] { Integer.toString(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO) };
        }
        // For ALL this gives "media_type=? OR media_type=?" with the values of MEDIA_TYPE_IMAGE
        // and MEDIA_TYPE_VIDEO, 1 and 3.
        return new String[] {
                Integer.toString(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE),
                Integer.toString(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO)
        };
    }

    @Override
    public void bindItem(GroupItem groupItem, Cursor cursor) {
        MediaItem item = (MediaItem)groupItem;
        int mediaTypeCol = cursor.getColumnIndex(MediaStore.Files.FileColumns.MEDIA_TYPE);
        if(mediaTypeCol >= 0)
            item.setType(cursor.getInt(mediaTypeCol));
        int mimeTypeCol = cursor.getColumnIndex(MediaStore.Files.FileColumns.MIME_TYPE);
        if(mimeTypeCol >= 0)
            item.setMimeType(cursor.getString(mimeTypeCol));

        // From Q on only the volume name is available, so a row counts as on a storage root when
        // some root contains that name, ignoring case; before Q the file path must start with a
        // root.
        int pathCol = cursor.getColumnIndex(VersionUtils.isAtLeastQ() ? MediaStore.Files.FileColumns.VOLUME_NAME : MediaStore.Files.FileColumns.DATA);
        if(pathCol >= 0) {
            String path = cursor.getString(pathCol);
            if(!TextUtils.isEmpty(path) && storageRoots != null && storageRoots.length != 0) {
                if (VersionUtils.isAtLeastQ()) {
                    // E.g. a root of "/storage/1A2B-3C4D" and a volume name of "1a2b-3c4d" match,
                    // so the item is flagged.
                    for(String root : storageRoots) {
                        if(path != null && root.toLowerCase().indexOf(path.toLowerCase()) >= 0) {
                            item.setOnStorageRoot(true);
                            break;
                        }
                    }
                } else {
                    for(String root : storageRoots) {
                        if(path.startsWith(root)) { // path should never be null, otherwise NPE
                            item.setOnStorageRoot(true);
                            break;
                        }
                    }
                }
            }
        }
    }

    @Override
    boolean acceptsRow(Cursor cursor) {
        // From Q on every row is kept; earlier, rows without a DATA column or whose file is
        // missing or zero bytes long are dropped.
        if(VersionUtils.isAtLeastQ())
            return true;
        int col = cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA);
        if(col < 0)
            return false;
        String path = cursor.getString(col);
        File file = new File(path);
        if(!file.exists() || file.length() <= 0)
            return false;

        return true;
    }

    @Override
    public String getSortOrder() {
        // Newest taken first; this order carries into each bucket's list of items.
        return MediaStore.Files.FileColumns.DATE_TAKEN + " DESC";
    }

    @Override
    public Uri getUri() {
        return MediaStore.Files.getContentUri("external");
    }

    @Override
    String getGroupColumnName() {
        return MediaStore.Files.FileColumns.BUCKET_DISPLAY_NAME;
    }

    @Override
    String getIdColumnName() {
        return MediaStore.Files.FileColumns._ID;
    }

    @Override
    String getGroupKey(Cursor cursor, int col) {
        // The group key is the bucket display name as stored, so two folders with the same name
        // share one group.
        return cursor.getString(col);
    }

    @Override
    public GroupItem createItem() {
        return new MediaItem();
    }
}
