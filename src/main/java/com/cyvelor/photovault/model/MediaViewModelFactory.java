/*
 * Supplies view models to a ViewModelProvider from one stored Application.
 */
package com.cyvelor.photovault.model;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

public class MediaViewModelFactory implements ViewModelProvider.Factory {
    private Application application;

    public MediaViewModelFactory(Application application) {
        this.application =  application;
    }

    @SuppressWarnings("unchecked")
    @NonNull
    @Override
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        // The requested class is not consulted: each call returns a new AudioViewModel, cast
        // unchecked to T.
        return (T) new AudioViewModel(application);
    }
}
