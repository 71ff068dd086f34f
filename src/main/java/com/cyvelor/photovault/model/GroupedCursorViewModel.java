/*
 * Base ViewModel that builds its grouped LiveData source once per instance, after setArgs, and
 * when the ViewModel is cleared closes the cursor of the last grouped value and empties its group
 * list.
 */
package com.cyvelor.photovault.model;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;

public abstract class GroupedCursorViewModel<D extends GroupedCursorLiveData> extends AndroidViewModel {
    private static final String TAG = "CursorViewModel";
    @NonNull
    protected final D source;

    public GroupedCursorViewModel(@NonNull Application application, Object args) {
        super(application);
        // Arguments are stored before createSource runs, so the source can be built from them.
        setArgs(args);
        source = createSource(application);
    }

    @Override
    protected void onCleared() {
        GroupedCursorLiveData.GroupedData old = source.getValue();
        // Only the value held at clear time is released; earlier values had their cursors closed
        // by the source's setValue.
        if (old != null && old.cursor != null) {
            old.cursor.close();
            old.groups.clear();
        }
    }

    @NonNull
    protected abstract D createSource(@NonNull Application application);

    public D getSource() {
        return source;
    }

    protected abstract void setArgs(Object args);
}
