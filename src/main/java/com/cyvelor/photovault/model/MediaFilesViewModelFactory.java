/*
 * ViewModelProvider factory that builds a MediaFilesViewModel from the stored Application whatever
 * class is requested, and casts it to the requested type unchecked.
 */
package com.cyvelor.photovault.model;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

public class MediaFilesViewModelFactory implements ViewModelProvider.Factory {
    private Application application;
    public MediaFilesViewModelFactory(Application application) {
        this.application = application;
    }

    @NonNull
    @Override
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        return (T) new MediaFilesViewModel(application);
    }
}
