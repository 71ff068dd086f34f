package com.cyvelor.photovault.model;

import android.app.Application;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

public class AppViewModelFactory implements ViewModelProvider.Factory {
    private Application application;
    private String filterName;

    public AppViewModelFactory(Application application, String filterName) {
        this.application = application;
        this.filterName = filterName;
    }

    @Override
    public  <T extends ViewModel> T create(Class<T> modelClass) {
        // Ignores modelClass and always builds a GroupByAlbumViewModel, so this factory only serves
        // requests for that type.
        return (T) new GroupByAlbumViewModel(application, filterName);
    }
}
