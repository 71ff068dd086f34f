/*
 * ViewModel that owns an AudioLoader made by createSource. It takes no arguments and passes search
 * text to the loader through setQuery.
 */
package com.cyvelor.photovault.model;

import android.app.Application;

import androidx.annotation.NonNull;

public class AudioViewModel extends CursorViewModel<AudioLoader> {
    public AudioViewModel(@NonNull Application application) {
        super(application, null);
    }

    @Override
    protected void setArgs(Object args) {
    }

    @NonNull
    @Override
    protected AudioLoader createSource(@NonNull Application application) {
        return new AudioLoader(application);
    }

    public void setQuery(String query) {
        source.setQuery(query);
    }
}
