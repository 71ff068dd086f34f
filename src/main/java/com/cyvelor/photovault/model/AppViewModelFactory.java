package com.cyvelor.photovault.model;

import android.app.Application;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

public class AppViewModelFactory implements ViewModelProvider.Factory {
    private Application application;
    private String key;

    public AppViewModelFactory(Application application, String key) {
        this.application = application;
        this.key = key;
    }

    @Override
    public  <T extends ViewModel> T create(Class<T> modelClass) {
        // Ignores modelClass and always builds a GroupByAlbumViewModel, so this factory only serves
        // requests for that type.
        return (T) new GroupByAlbumViewModel(application, key);
    }
}
