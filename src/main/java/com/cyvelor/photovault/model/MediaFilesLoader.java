/*
 * Builds MediaStore Files queries for document and untyped rows whose names end in configured
 * endings, sorted by display name. getSelection and getSelectionArgs must produce placeholders and
 * arguments in the same order: three search wildcards when a query is set, then one ending per
 * entry of extensions. Both setters store their value and then call reload. The projection, the
 * name column and the sort collation switch on the API level.
 */
package com.cyvelor.photovault.model;

import android.app.Application;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cyvelor.photovault.AppPreferences;

import util.VersionUtils;

/**
 * Loads MediaStore file rows whose names end in one of the entries of extensions, optionally
 * narrowed by a search query.
 */
public class MediaFilesLoader extends CursorLiveData {
    /**
     * From Q on, the file's location is split into RELATIVE_PATH and VOLUME_NAME; the legacy set
     * reads the full DATA path instead.
     */
    private static final String[] filesProjection = new String[] {
            MediaStore.Files.FileColumns._ID,
            MediaStore.Files.FileColumns.DISPLAY_NAME,
            MediaStore.Files.FileColumns.TITLE,
            MediaStore.Files.FileColumns.RELATIVE_PATH,
            MediaStore.Files.FileColumns.VOLUME_NAME,
            MediaStore.Files.FileColumns.MEDIA_TYPE,
            MediaStore.Files.FileColumns.MIME_TYPE,
            MediaStore.Files.FileColumns.DATE_MODIFIED
    };
    // Legacy projection with the _data column
    private static final String[] legacyFilesProjection = new String[] {
            MediaStore.Files.FileColumns._ID,
            MediaStore.Files.FileColumns.TITLE,
            MediaStore.Files.FileColumns.DISPLAY_NAME,
            MediaStore.Files.FileColumns.DATA,
            MediaStore.Files.FileColumns.MEDIA_TYPE,
            MediaStore.Files.FileColumns.MIME_TYPE,
            MediaStore.Files.FileColumns.DATE_MODIFIED
    };

    /**
     * Endings without the dot, such as pdf; each one adds one LIKE placeholder to the selection
     * and one argument.
     */
    String[] extensions;
    String query;

    @Nullable
    @Override
    public String[] getProjection() {
        if (VersionUtils.isAtLeastQ())
            return filesProjection;
        else
            return legacyFilesProjection;
    }

    @Nullable
    @Override
    public String getSelection() {
        // Without a query only the type filter and the ending clauses are used, so the arguments
        // are just the endings.
        if (TextUtils.isEmpty(query)) {
            return "(" + MediaStore.Files.FileColumns.MEDIA_TYPE + "=" + MediaStore.Files.FileColumns.MEDIA_TYPE_DOCUMENT + " OR " + MediaStore.Files.FileColumns.MEDIA_TYPE + "=" + MediaStore.Files.FileColumns.MEDIA_TYPE_NONE + ") AND " + buildPathSelection();
        }

        // The third search column is RELATIVE_PATH from Q on and DATA before it, so a query can
        // also match folder names.
        if (VersionUtils.isAtLeastQ()) {
            return "((" + MediaStore.Files.FileColumns.MEDIA_TYPE + "=" + MediaStore.Files.FileColumns.MEDIA_TYPE_DOCUMENT + " OR " + MediaStore.Files.FileColumns.MEDIA_TYPE + "=" + MediaStore.Files.FileColumns.MEDIA_TYPE_NONE + ") AND (" + MediaStore.Files.FileColumns.DISPLAY_NAME + " LIKE ? OR " + MediaStore.Files.FileColumns.TITLE + " LIKE ? OR " +
                    MediaStore.Files.FileColumns.RELATIVE_PATH + " LIKE ?) AND " + buildPathSelection() + ")";
        } else {
            return "((" + MediaStore.Files.FileColumns.MEDIA_TYPE + "=" + MediaStore.Files.FileColumns.MEDIA_TYPE_DOCUMENT + " OR " + MediaStore.Files.FileColumns.MEDIA_TYPE + "=" + MediaStore.Files.FileColumns.MEDIA_TYPE_NONE + ") AND (" + MediaStore.Files.FileColumns.DISPLAY_NAME + " LIKE ? OR " +
                    MediaStore.Files.FileColumns.TITLE + " LIKE ? OR " + MediaStore.Files.FileColumns.DATA + " LIKE ?) AND " + buildPathSelection() + ")";
        }
    }

    @Nullable
    @Override
    public String[] getSelectionArgs() {
        if (TextUtils.isEmpty(query)) {
            // Each ending becomes %.ending, so pdf gives %.pdf and matches names ending in .pdf.
            String[] paths = new String[extensions.length];
            for (int i = 0; i < extensions.length; i++) {
                paths[i] = "%." + extensions[i];
            }
            return paths;
        }

        String wildcard = "%" + query + "%";
        String[] result = new String[3 + extensions.length];
        // the first 3 match the query, the rest match the endings in extensions
        for (int i = 3; i < 3 + extensions.length; i++) {
            result[i] = "%." + extensions[i - 3];
        }
        result[0] = wildcard;
        result[1] = wildcard;
        result[2] = wildcard;
        return result;
    }

    @Nullable
    @Override
    public String getSortOrder() {
        return MediaStore.Files.FileColumns.DISPLAY_NAME + (VersionUtils.isAtLeastN() ? MediaConstants.COLLATE_UNICODE : MediaConstants.COLLATE_LOCALIZED);
    }

    /**
     * Joins one LIKE clause per ending with OR inside parentheses. With endings pdf and txt on Q
     * it yields (DISPLAY_NAME LIKE ? OR DISPLAY_NAME LIKE ?). Before Q it matches against DATA,
     * which also ends in the file name.
     */
    String buildPathSelection() {
        String result = "";
        for (int i = 0; i < extensions.length; i++) {
            String oneClause;
            if (i == 0)
                oneClause = "(";
            else
                oneClause = result + " ";

            if (VersionUtils.isAtLeastQ())
                oneClause += (MediaStore.Files.FileColumns.DISPLAY_NAME+" LIKE ?");
            else
                oneClause += (MediaStore.Files.FileColumns.DATA+" LIKE ?");

            // The last ending closes the parenthesis opened for the first; every other ending is
            // followed by OR, so a single ending gives one clause in parentheses.
            if (i == extensions.length - 1)
                oneClause += ")";
            else
                oneClause += " OR";

            result = oneClause;
        }

        return result;
    }

    public MediaFilesLoader(@NonNull Application application) {
        super(application);
        // The endings are filled from preferences here, so a selection can be built before
        // setExtensions is ever called.
        extensions = AppPreferences.getSearchMaskExtensions(application);
    }

    /**
     * Replacing the endings changes how many arguments getSelectionArgs returns; the selection and
     * the arguments stay matched because both read this same array.
     */
    public void setExtensions(String[] extensions) {
        this.extensions = extensions;
        reload(true);
    }

    public void setQuery(String query) {
        this.query = query;
        reload(true);
    }

    @NonNull
    @Override
    public Uri getContentUri() {
        return MediaStore.Files.getContentUri("external");
    }
}
