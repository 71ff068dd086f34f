/*
 * Supplies MediaStore audio query parameters to its CursorLiveData base: a projection, an optional
 * title, artist and album filter, and a title sort. The projection and the sort collation depend
 * on the API level. setQuery stores the search text before calling reload, so the reload reads the
 * new value.
 */
package com.cyvelor.photovault.model;

import android.app.Application;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import util.VersionUtils;

public class AudioLoader extends CursorLiveData {
    /**
     * Used from Q on, where rows carry RELATIVE_PATH and VOLUME_NAME instead of DATA;
     * SelectAudioAdapter reads whichever set is present to build the displayed path.
     */
    private static final String[] audioProjection = new String[] {
            MediaStore.Audio.Media._ID,
            MediaStore.Audio.Media.TITLE,
            MediaStore.Audio.Media.ARTIST,
            MediaStore.Audio.Media.ALBUM,
            MediaStore.Audio.Media.ALBUM_ID,
            MediaStore.Audio.Media.RELATIVE_PATH,
            MediaStore.Audio.Media.VOLUME_NAME,
            MediaStore.Audio.Media.DATE_ADDED
    };
    // Legacy projection with the _data column
    private static final String[] legacyAudioProjection = new String[] {
            MediaStore.Audio.Media._ID,
            MediaStore.Audio.Media.TITLE,
            MediaStore.Audio.Media.ARTIST,
            MediaStore.Audio.Media.ALBUM,
            MediaStore.Audio.Media.ALBUM_ID,
            MediaStore.Audio.Media.DATA,
            MediaStore.Audio.Media.DATE_ADDED
    };
    String query;

    @Nullable
    @Override
    public String[] getProjection() {
        if (VersionUtils.isAtLeastQ())
            return audioProjection;
        else
            return legacyAudioProjection;
    }

    @Nullable
    @Override
    public String getSelection() {
        // A null or empty query gives a null selection, and getSelectionArgs returns null in the
        // same case, so no filter is applied.
        if (TextUtils.isEmpty(query))
            return null;

        // The three placeholders must stay in step with the three arguments from getSelectionArgs.
        return "(" + MediaStore.Audio.Media.TITLE + " LIKE ? OR " +
                MediaStore.Audio.Media.ARTIST + " LIKE ? OR " +
                MediaStore.Audio.Media.ALBUM + " LIKE ?)";
    }

    @Nullable
    @Override
    public String[] getSelectionArgs() {
        if (TextUtils.isEmpty(query))
            return null;

        // Wrapping in % turns each LIKE into a substring match: the query rock gives %rock%, which
        // matches a title, artist or album containing rock.
        String s = "%" + query + "%";
        String[] result = new String[3];
        result[0] = s;
        result[1] = s;
        result[2] = s;

        return result;
    }

    @Nullable
    @Override
    public String getSortOrder() {
        return MediaStore.Audio.Media.TITLE + (VersionUtils.isAtLeastN() ? MediaConstants.COLLATE_UNICODE : MediaConstants.COLLATE_LOCALIZED);
    }

    public void setQuery(String query) {
        this.query = query;
        reload(true);
    }

    public AudioLoader(@NonNull Application application) {
        super(application);
    }

    @NonNull
    @Override
    public Uri getContentUri() {
        return MediaStore.Audio.Media.getContentUri("external");
    }
}
