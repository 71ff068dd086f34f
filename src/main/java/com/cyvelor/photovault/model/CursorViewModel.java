/*
 * Base ViewModel that builds its cursor LiveData source once per instance and closes that source's
 * last cursor when the ViewModel is cleared.
 */
package com.cyvelor.photovault.model;

import android.app.Application;
import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;

public abstract class CursorViewModel<D extends CursorLiveData> extends AndroidViewModel {
    private static final String TAG = "CursorViewModel";
    @NonNull
    protected final D source;

    public CursorViewModel(@NonNull Application application, Object args) {
        super(application);
        // setArgs runs before createSource, so subclasses can use their arguments when building
        // the source.
        setArgs(args);
        source = createSource(application);
    }

    @Override
    protected void onCleared() {
        // Only the cursor held at clear time is closed; earlier cursors are left to whatever
        // replaced them.
        Cursor old = source.getValue();
        if (old != null) {
            old.close();
        }
    }

    @NonNull
    protected abstract D createSource(@NonNull Application application);

    public D getSource() {
        return source;
    }

    protected abstract void setArgs(Object args);
}
