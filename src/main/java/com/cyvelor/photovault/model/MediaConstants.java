/*
 * Shared constants for the media screens: MediaStore projections for two platform generations,
 * collation suffixes, and the enums for sort order, media filter and bottom-bar actions.
 */
package com.cyvelor.photovault.model;

import android.provider.MediaStore;

public class MediaConstants {
    public static final String KEY_FILTER="key_fragment_filter";
    public static final String KEY_TYPE="key_fragment_type";

    /**
     * Each begins with a space so it can be appended directly after a sort column.
     */
    public static final String COLLATE_LOCALIZED = " COLLATE LOCALIZED";
    public static final String COLLATE_UNICODE = " COLLATE UNICODE";
    /**
     * Used from Android Q on; it carries VOLUME_NAME and RELATIVE_PATH but no DATA, so a lookup of
     * DATA on such a cursor finds no column.
     */
    public static final String[] PROJECTION_FULL = new String[] {
            MediaStore.Files.FileColumns._ID,
            MediaStore.Files.FileColumns.DATE_TAKEN,
            MediaStore.Files.FileColumns.DATE_MODIFIED,
            MediaStore.Files.FileColumns.DATE_ADDED,
            MediaStore.Files.FileColumns.BUCKET_ID,
            MediaStore.Files.FileColumns.BUCKET_DISPLAY_NAME,
            MediaStore.Files.FileColumns.VOLUME_NAME,
            MediaStore.Files.FileColumns.MEDIA_TYPE,
            MediaStore.Files.FileColumns.MIME_TYPE,
            MediaStore.Files.FileColumns.DISPLAY_NAME,
            MediaStore.Files.FileColumns.TITLE,
            MediaStore.Files.FileColumns.RELATIVE_PATH
    };
    /**
     * Used before Android Q; DATA holds the file path that acceptsRow and bindItem check.
     */
    public static final String[] PROJECTION_LEGACY = new String[] {
            MediaStore.Files.FileColumns._ID,
            MediaStore.Files.FileColumns.DATA,
            MediaStore.Files.FileColumns.DATE_TAKEN,
            MediaStore.Files.FileColumns.DATE_MODIFIED,
            MediaStore.Files.FileColumns.DATE_ADDED,
            MediaStore.Files.FileColumns.BUCKET_ID,
            MediaStore.Files.FileColumns.BUCKET_DISPLAY_NAME,
            MediaStore.Files.FileColumns.MEDIA_TYPE,
            MediaStore.Files.FileColumns.MIME_TYPE,
            MediaStore.Files.FileColumns.TITLE,
            MediaStore.Files.FileColumns.DISPLAY_NAME
    };

    public enum SortOrder {
        SORT_BY_DATE,
        SORT_BY_ALBUM
    }

    /**
     * Parsed by name with valueOf, so a filter string other than these three throws.
     */
    public enum MediaFilter {
        ALL,
        ONLY_IMAGES,
        ONLY_VIDEOS
    }

    /**
     * BottomButtonAdapter gives BUTTON_NONE and BUTTON_SHARE the same send label and icon.
     */
    public enum ActionButton {
        BUTTON_NONE,
        BUTTON_SHARE,
        BUTTON_DELETE,
        BUTTON_MOVE_TO_TRASH,
        BUTTON_EDIT,
        BUTTON_OPEN,
        BUTTON_LOCK,
        BUTTON_PLAY,
        BUTTON_UNLOCK,
        BUTTON_RECOVER,
        BUTTON_SET_AS_WALLPAPER,
        BUTTON_DETAIL
    }
}
