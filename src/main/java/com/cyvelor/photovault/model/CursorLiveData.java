/*
 * Runs a content-resolver query, built from the subclass's getters, on a shared thread pool and
 * publishes the cursor on the main thread. reload reads the query settings on the calling thread
 * and queries in the background. It then posts the result back, where a generation check drops
 * results of superseded loads and setValue closes the cursor being replaced. onActive registers a
 * ContentObserver and reloads; onInactive unregisters it and marks the data dirty, so the next
 * activation forces a fresh query.
 */
package com.cyvelor.photovault.model;

import android.app.Application;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;

import java.util.concurrent.Executor;

/**
 * Queries a content URI off the main thread and publishes the cursor; every new value closes the
 * previous cursor. While observed, changes under getContentUri() trigger a reload.
 */
public abstract class CursorLiveData extends LiveData<Cursor> {
    private static final String TAG = "CursorLiveData";
    /**
     * Static, so all instances share one pool; two loads of the same instance can run at once,
     * which is why the generation check exists.
     */
    private static final Executor executor = AsyncTask.THREAD_POOL_EXECUTOR;

    /**
     * These getters are read once per load, at the moment reload is called, so a changed setting
     * takes effect only at the next reload.
     */
    @Nullable
    public abstract String[] getProjection();
    @Nullable
    public abstract String getSelection();
    @Nullable
    public abstract String[] getSelectionArgs();
    @Nullable
    public abstract String getSortOrder();
    /**
     * Also the URI watched for changes, read at registration; a different URI is watched only
     * after the next onInactive and onActive.
     */
    @NonNull
    public abstract Uri getContentUri();

    @NonNull
    private final Context appContext;
    @NonNull
    private final ReloadObserver contentObserver;
    /**
     * Guards register and unregister so each happens once per active period.
     */
    private boolean observerRegistered;
    /**
     * Set while nobody observes, because changes are not watched then. The next onActive reloads.
     */
    private boolean dirty;
    /**
     * Counts started loads, on the main thread. A result is published only if no later load was
     * started meanwhile, so an older query that finishes last cannot replace a newer one.
     */
    private int generation;
    /**
     * LiveData.setValue must run on the main thread, so results are posted through this handler.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public CursorLiveData(@NonNull Application application) {
        appContext = application.getApplicationContext();
        contentObserver = new ReloadObserver();
    }

    /**
     * Without force, a still-open cursor counts as loaded and no query runs.
     */
    public void reload(boolean force) {
        Log.d(TAG, "reload(" + force + ")");
        // Example: when no load has finished yet (value null) or the cursor was closed, the query
        // runs; an open cursor returns at once.
        if (!force) {
            Cursor value = getValue();
            if (value != null && !value.isClosed())
                return;
        }
        // This load will see every change made so far, so nothing is pending any more.
        dirty = false;
        // Example: load 1 starts, a change starts load 2, then load 1 finishes last; its 1 != 2,
        // so its cursor is closed unpublished.
        final int loadGeneration = ++generation;
        // Read on this thread, so the query uses the settings current when it was asked for.
        final Uri uri = getContentUri();
        final String[] projection = getProjection();
        final String selection = getSelection();
        final String[] selectionArgs = getSelectionArgs();
        final String sortOrder = getSortOrder();
        executor.execute(() -> {
            Cursor cursor = null;
            try {
                cursor = appContext.getContentResolver().query(uri, projection, selection,
                        selectionArgs, sortOrder);
                if (cursor != null) {
                    // Ensure the cursor window is filled.
                    cursor.getCount();
                }
            } catch (Exception ex) {
                // A failed query publishes nothing; the previous value stays.
                Log.e(TAG, "query failed", ex);
                // Also reached when getCount throws after the query returned a cursor, which would
                // otherwise stay open.
                if (cursor != null)
                    cursor.close();
                return;
            }
            // May be null when the provider returns no cursor; setValue(null) then publishes null
            // and closes the old cursor.
            final Cursor result = cursor;
            mainHandler.post(() -> {
                if (loadGeneration != generation) {
                    // Nobody else holds a superseded cursor, so it must be closed here.
                    if (result != null)
                        result.close();
                    return;
                }
                setValue(result);
            });
        });
    }

    @Override
    protected void setValue(Cursor value) {
        // Anyone still holding the older cursor must not read it after this.
        Cursor oldValue = getValue();
        // Publishing the same cursor again must not close it, and an already closed one is not
        // closed twice.
        if (oldValue != null && oldValue != value && !oldValue.isClosed())
            oldValue.close();
        super.setValue(value);
    }

    @Override
    protected void onActive() {
        Log.d(TAG, "onActive()");
        if (!observerRegistered) {
            // True means changes to URIs below getContentUri() also trigger a reload.
            appContext.getContentResolver().registerContentObserver(getContentUri(), true,
                    contentObserver);
            observerRegistered = true;
        }
        // Loads the first time, after the cursor was closed, or when changes may have been missed.
        reload(dirty);
    }

    @Override
    protected void onInactive() {
        Log.d(TAG, "onInactive()");
        if (observerRegistered) {
            appContext.getContentResolver().unregisterContentObserver(contentObserver);
            observerRegistered = false;
        }
        // Changes during this inactive period go unseen, so the next onActive forces a query.
        dirty = true;
    }

    private final class ReloadObserver extends ContentObserver {
        ReloadObserver() {
            // Delivered on the main thread, where reload reads the query settings.
            super(new Handler(Looper.getMainLooper()));
        }

        @Override
        public boolean deliverSelfNotifications() {
            // Changes this app makes itself also trigger a reload.
            return true;
        }

        @Override
        public void onChange(boolean selfChange) {
            Log.d(TAG, "onChange()");
            // Forced because the current cursor is still open and would otherwise count as loaded.
            reload(true);
        }
    }
}
