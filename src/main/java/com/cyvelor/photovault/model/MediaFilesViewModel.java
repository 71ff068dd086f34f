/*
 * ViewModel holding a MediaFilesLoader from createSource. It takes no arguments and passes endings
 * and search text straight to the loader, whose setters each trigger a reload.
 */
package com.cyvelor.photovault.model;

import android.app.Application;

import androidx.annotation.NonNull;

public class MediaFilesViewModel extends CursorViewModel<MediaFilesLoader> {
    public MediaFilesViewModel(@NonNull Application application) {
        super(application, null);
    }

    @Override
    protected void setArgs(Object args) {
    }

    @NonNull
    @Override
    protected MediaFilesLoader createSource(@NonNull Application application) {
        return new MediaFilesLoader(application);
    }

    public void setExtensions(String[] extensions) {
        source.setExtensions(extensions);
    }

    public void setQuery(String query) {
        source.setQuery(query);
    }
}
