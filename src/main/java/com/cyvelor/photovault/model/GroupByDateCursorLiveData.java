/*
 * Queries the MediaStore Files table for images, videos or both, depending on a filter chosen at
 * construction. It orders rows newest first by modification time and buckets them into day groups
 * keyed as yyyy-MM-dd strings. The overridden hooks of GroupedCursorLiveData supply the query
 * pieces, the group and id column names, and a row filter. They also create and fill one MediaItem
 * per row with its media type, MIME type and a flag for rows on a known storage path. The storage
 * paths are read once, in the constructor, and reused for every row.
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
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class GroupByDateCursorLiveData extends GroupedCursorLiveData {
    private static final String TAG = "GroupByDateCursorLiveData";
    /**
     * Two placeholders, so getSelectionArgs must return two values whenever this string is chosen.
     */
    String imageVideoSelection = MediaStore.Files.FileColumns.MEDIA_TYPE + "=?" +
            " OR " + MediaStore.Files.FileColumns.MEDIA_TYPE + "=?";
    String mediaTypeSelection = MediaStore.Files.FileColumns.MEDIA_TYPE + "=?";
    /**
     * Picks which selection and which arguments are used; fixed for the object's lifetime.
     */
    MediaConstants.MediaFilter mediaFilter;
    String[] storagePaths;

    /**
     * filterName must exactly match a MediaFilter constant name, otherwise Enum.valueOf throws
     * IllegalArgumentException.
     */
    public GroupByDateCursorLiveData(@NonNull Application application, final String filterName) {
        super(application);
        storagePaths = StorageUtils.getStoragePaths(application);
        this.mediaFilter = MediaConstants.MediaFilter.valueOf(filterName);
    }

    /**
     * From Android Q on, the full projection is used; older releases get the legacy one, which
     * bindItem and acceptsRow complement by reading DATA.
     */
    @Override
    public String[] getProjection() {
        return VersionUtils.isAtLeastQ() ? MediaConstants.PROJECTION_FULL : MediaConstants.PROJECTION_LEGACY;
    }

    /**
     * Must stay in step with getSelectionArgs: ONLY_IMAGES and ONLY_VIDEOS use one placeholder,
     * and every other filter uses two joined by OR.
     */
    @Override
    public String getSelection() {
        String ret;
        switch (mediaFilter) {
            case ONLY_IMAGES:
            case ONLY_VIDEOS:
                ret = mediaTypeSelection;
                break;
            default:
                ret = imageVideoSelection;
                break;
        }
        return ret;
    }

    /**
     * Supplies the MediaStore type codes bound to the placeholders from getSelection. For example,
     * the default branch binds image and video, so both kinds pass the OR clause.
     */
    @Override
    public String[] getSelectionArgs() {
        String[] ret;
        switch (mediaFilter) {
            case ONLY_IMAGES:
                ret = new String[] {
                        Integer.toString(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE)
                };
                break;
            case ONLY_VIDEOS:
                ret = new String[] {
                        Integer.toString(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO)
                };
                break;
            default:
                ret = new String[] {
                        Integer.toString(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE),
                        Integer.toString(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO),
                };
                break;
        }
        return ret;
    }

    /**
     * Treats the column value as seconds since the epoch and reduces it to a calendar day in the
     * default time zone. For example, 86400 becomes 86,400,000 ms, one day after the epoch, and is
     * formatted as that day's yyyy-MM-dd key. Rows from the same local day therefore share one
     * group.
     */
    @Override
    String getGroupKey(Cursor cursor, int index) {
        long lastMod = cursor.getLong(index);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date(System.currentTimeMillis()));
        calendar.setTime(new Date(lastMod * 1000L));

        // Only year, month and day are copied; the time-of-day fields left over from getInstance
        // do not matter, since the format prints only the date.
        Calendar dayCalendar = Calendar.getInstance();
        dayCalendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));

        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(dayCalendar.getTimeInMillis()));
    }

    /**
     * Each lookup checks for a missing column (index -1) and then leaves the matching MediaItem
     * field untouched, so absent columns never throw here.
     */
    @Override
    public void bindItem(GroupItem item, Cursor cursor) {
        MediaItem mediaItem = (MediaItem) item;
        int mediaIndex = cursor.getColumnIndex(MediaStore.Files.FileColumns.MEDIA_TYPE);
        if (mediaIndex >= 0) {
            mediaItem.setType(cursor.getInt(mediaIndex));
        }
        int mimeIndex = cursor.getColumnIndex(MediaStore.Files.FileColumns.MIME_TYPE);
        if (mimeIndex >= 0) {
            mediaItem.setMimeType(cursor.getString(mimeIndex));
        }
        // flag items that live on one of the known storage volumes
        int index = cursor.getColumnIndex(VersionUtils.isAtLeastQ() ? MediaStore.Files.FileColumns.VOLUME_NAME : MediaStore.Files.FileColumns.DATA);
        if (index >= 0) {
            String value = cursor.getString(index);
            // An empty value or no known storage paths skips the check, leaving the storage flag
            // as the item was created.
            if (!TextUtils.isEmpty(value) && storagePaths != null && storagePaths.length != 0) {
                // On Q and later, the value is a volume name, matched case-insensitively as a
                // substring of a storage path; for example, volume "abcd" matches path
                // "/storage/ABCD".
                if (VersionUtils.isAtLeastQ()) {
                    for (String path : storagePaths) {
                        if ((value != null) && (path.toLowerCase().indexOf(value.toLowerCase()) >= 0)) {
                            mediaItem.setOnStorageRoot(true);
                            break;
                        }
                    }
                } else {
                    // Before Q, the value is a full file path, flagged when it begins with one of
                    // the storage paths.
                    for (String path : storagePaths) {
                        if (value.startsWith(path)) {
                            mediaItem.setOnStorageRoot(true);
                            break;
                        }
                    }
                }
            }
        }
    }

    @Override
    public MediaItem createItem() {
        return new MediaItem();
    }

    /**
     * From Q on, every row is kept. Earlier releases drop rows without a DATA column, and rows
     * whose file is missing or zero bytes long.
     */
    @Override
    boolean acceptsRow(Cursor cursor) {
        if (VersionUtils.isAtLeastQ()) {
            return true;
        }
        int dataIndex = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
        if (dataIndex < 0) {
            return false;
        }
        String path = cursor.getString(dataIndex);
        File file = new File(path);
        return file.exists() && (file.length() > 0);
    }

    /**
     * Newest first, so within the grouping the most recent days and files come first.
     */
    @Override
    public String getSortOrder() {
        return MediaStore.Files.FileColumns.DATE_MODIFIED + " DESC";
    }

    /**
     * The "external" Files table mixes all media kinds, which is why the selection filters by
     * MEDIA_TYPE.
     */
    @Override
    public Uri getUri() {
        return MediaStore.Files.getContentUri("external");
    }

    @Override
    String getGroupColumnName() {
        return MediaStore.MediaColumns.DATE_MODIFIED;
    }

    @Override
    String getIdColumnName() {
        return MediaStore.MediaColumns._ID;
    }
}
