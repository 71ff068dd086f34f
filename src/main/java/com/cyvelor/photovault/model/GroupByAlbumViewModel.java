/*
 * Binds GroupByAlbumCursorLiveData to the shared grouped-cursor view model, passing the media
 * filter name as the view model's arguments.
 */
package com.cyvelor.photovault.model;

import android.app.Application;

import androidx.annotation.NonNull;

public class GroupByAlbumViewModel extends GroupedCursorViewModel<GroupByAlbumCursorLiveData>
{
    String filterName;
    public GroupByAlbumViewModel(Application application, String filterName)
    {
        super(application, filterName);
    }

    @Override
    protected void setArgs(Object args) {
        filterName = (String)args;
    }

    @NonNull
    @Override
    protected GroupByAlbumCursorLiveData createSource(@NonNull Application app) {
        // filterName is assigned only by setArgs, so the source receives the filter only if
        // setArgs has run before this call.
        return new GroupByAlbumCursorLiveData(app, filterName);
    }
}
