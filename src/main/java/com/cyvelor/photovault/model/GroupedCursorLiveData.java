/*
 * Queries a content provider on a background thread and publishes the rows grouped by a key
 * column: an ordered list of groups of item ids, plus a map from each id to a bound item object.
 * Subclasses supply the query and the per-row hooks for filtering, the group key, the id column,
 * and creating and binding items. A load starts when the LiveData becomes active and holds no open
 * cursor, and also whenever the content observer registered on the loaded cursor fires; each new
 * load cancels the previous task. Each published value owns its cursor, which is closed when the
 * next value replaces it.
 */
package com.cyvelor.photovault.model;

import android.app.Application;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContentResolverCompat;
import androidx.core.os.CancellationSignal;
import androidx.core.util.Pair;
import androidx.lifecycle.LiveData;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class GroupedCursorLiveData extends LiveData<GroupedCursorLiveData.GroupedData> {
    private static final String TAG = "GroupedCursorLiveData";

    public abstract GroupItem createItem();
    public abstract void bindItem(GroupItem item, Cursor cursor);
    LoadDataTask loadTask; // loadTask is null has to be synchronized
    /**
     * Groups keep the order in which their keys first appear, each group lists item ids in cursor
     * order, and itemsById maps those ids to their items.
     */
    public static class GroupedData {
        public GroupedData(Cursor cursor, List<Pair<String, List<Long>>> groups,
                           Map<Long, GroupItem> itemsById) {
            this.cursor = cursor;
            this.groups = groups;
            this.itemsById = itemsById;
        }

        /**
         * Gives null for out-of-range positions, which getChildItemId reports as -1.
         */
        public GroupItem getItem(int groupPosition, int childPosition) {
            long id = getChildItemId(groupPosition, childPosition);
            if (id == -1)
                return null;
            else
                return getItemById(id);
        }
        public long getChildItemId(int groupPosition, int childPosition) {
            // Any index out of range, for example group 2 when only two groups exist, yields -1
            // instead of throwing.
            if (groupPosition < 0 || groupPosition >= groups.size() || childPosition < 0 || childPosition >= groups.get(groupPosition).second.size())
                return -1;
            return groups.get(groupPosition).second.get(childPosition);
        }
        public GroupItem getItemById(long id) {
            return itemsById.get(id);
        }
        public Cursor cursor;
        public List<Pair<String, List<Long>>> groups;
        public Map<Long, GroupItem> itemsById;
    }
    @NonNull
    public abstract Uri getUri();
    @Nullable
    public abstract String[] getProjection();
    @Nullable
    public abstract String getSelection();
    @Nullable
    public abstract String[] getSelectionArgs();
    @Nullable
    public abstract String getSortOrder();
    abstract boolean acceptsRow(Cursor cursor);
    abstract String getGroupColumnName();
    abstract String getIdColumnName();
    /**
     * col comes from getColumnIndex, so it is -1 when the cursor lacks the group column.
     */
    abstract String getGroupKey(Cursor cursor, int col);
    @NonNull
    private final ForceLoadObserver contentObserver;
    @NonNull
    private final Context appContext;
    public GroupedCursorLiveData(@NonNull Application application) {
        appContext = application.getApplicationContext();
        contentObserver = new ForceLoadObserver();
    }
    public void loadIfNeeded() {
        loadData(false);
    }
    public void loadData(boolean force) {
        Log.d(TAG, "loadData()");
        if (!force) {
            GroupedData value = this.getValue();
            // A reload is skipped only while the current value holds an open cursor; a missing
            // value or a closed cursor triggers a load.
            if (value != null && value.cursor != null && !value.cursor.isClosed())
                return;
        }
        if (loadTask != null) {
            // cancel(true) may interrupt the running query; onCancelled then fires the
            // cancellation signal.
            loadTask.cancel(true);
            loadTask = null;
        }
        try {
            loadTask = new LoadDataTask(appContext, this, contentObserver);
            loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        catch(Exception ex) {
            // If the task cannot be started, no task is tracked and the current value stays as it
            // is.
            loadTask = null;
        }
    }
    @Override
    protected void setValue(GroupedData value) {
        // Closing the previous cursor here makes each published value the owner of its cursor, so
        // observers must stop using an old value's cursor once a new one arrives.
        GroupedData oldValue = getValue();
        if (oldValue != null && oldValue.cursor != null)
            oldValue.cursor.close();
        super.setValue(value);
    }
    @Override
    protected void onActive() {
        Log.d(TAG, "onActive()");
        loadIfNeeded();
    }
    @Override
    protected void onInactive() {
        Log.d(TAG, "onInactive()");
        // Cancelling here stops loads that nobody observes; onActive reloads later if no open
        // cursor is held.
        synchronized (this) {
            if (loadTask != null) {
                loadTask.cancel(true);
                loadTask = null;
            }
        }
    }
    /**
     * Registered on each loaded cursor; a change to the queried content, including one made by
     * this app, forces a full reload that replaces the current value.
     */
    public final class ForceLoadObserver extends ContentObserver {
        public ForceLoadObserver() {
            // new Handler() binds to the constructing thread's Looper, so onChange, and with it
            // loadData, runs on that thread.
            super(new Handler());
        }

        @Override
        public boolean deliverSelfNotifications() {
            return true;
        }

        @Override
        public void onChange(boolean selfChange) {
            Log.d(TAG, "ForceLoadContentObserver.onChange()");
            loadData(true);
        }
    }
    /**
     * The soft references mean that a pending task does not keep the LiveData, context or observer
     * reachable; if either the owner or the context has been collected, the load returns null.
     */
    static class LoadDataTask extends AsyncTask<Void, Void, GroupedData> {
        private SoftReference<GroupedCursorLiveData> ownerRef;
        private SoftReference<Context> contextRef;
        private SoftReference<ForceLoadObserver> observerRef;
        private CancellationSignal cancellationSignal;

        public LoadDataTask(Context context, GroupedCursorLiveData owner, ForceLoadObserver observer) {
            contextRef = new SoftReference<>(context);
            ownerRef = new SoftReference<>(owner);
            observerRef = new SoftReference<>(observer);
        }
        @Override
        protected GroupedData doInBackground(Void ... voids) {
            Cursor cursor = null;
            try {
                final GroupedCursorLiveData owner = ownerRef.get();
                if (owner == null)
                    return null;
                Context context = contextRef.get();
                if (context == null)
                    return null;
                // The signal lets onCancelled abort the query while ContentResolverCompat.query is
                // still running.
                cancellationSignal = new CancellationSignal();
                cursor = ContentResolverCompat.query(context.getContentResolver(),
                        owner.getUri(), owner.getProjection(), owner.getSelection(),
                        owner.getSelectionArgs(), owner.getSortOrder(), cancellationSignal);
                if (cursor != null) {
                    // Cancellation can arrive after the query returns, and such a cursor is closed
                    // instead of grouped.
                    if (isCancelled()) {
                        cursor.close();
                        cursor = null;
                    }
                    else {
                        try {
                            // Ensure the cursor window is filled.
                            cursor.getCount();
                            // Registering on the cursor ties reloads to change notifications for
                            // the cursor's content.
                            cursor.registerContentObserver(observerRef.get());
                        } catch (RuntimeException ex) {
                            cursor.close();
                            throw ex;
                        }
                    }
                }
                // itemPosition counts accepted rows across all groups in cursor order; for
                // example, keys "A", "b", "a" give groups ("A", [id1, id3]) and ("b", [id2]) with
                // positions 0, 1 and 2.
                List<Pair<String, List<Long>>> groups = new ArrayList<>();
                int itemPosition = 0;
                Map<Long, GroupItem> itemById = new HashMap<>();
                // Rows that fail acceptsRow or have a null key are skipped and consume no
                // position.
                if (cursor.moveToFirst()) {
                    do {
                        if (!owner.acceptsRow(cursor))
                            continue;
                        String key = owner.getGroupKey(cursor, cursor.getColumnIndex(owner.getGroupColumnName()));
                        if (key == null)
                            continue;
                        long id = cursor.getLong(cursor.getColumnIndex(owner.getIdColumnName()));
                        boolean matchingGroupFound = false;
                        // A linear, case-insensitive scan over the existing groups, so the work
                        // grows with rows times groups.
                        for(int index = 0; index < groups.size(); index ++) {
                            Pair<String, List<Long>> group = groups.get(index);
                            if (!group.first.equalsIgnoreCase(key))
                                continue;
                            GroupItem item = owner.createItem();
                            item.setIdAndPosition(id, itemPosition++);
                            owner.bindItem(item, cursor);
                            // A repeated id replaces the earlier item in the map, but both entries
                            // stay in their group lists.
                            itemById.put(item.id, item);
                            group.second.add(item.id);
                            matchingGroupFound = true;
                            break;
                        }
                        if (!matchingGroupFound) {
                            List<Long> items = new ArrayList<>();
                            Pair<String, List<Long>> group = new Pair<>(key, items);
                            GroupItem item = owner.createItem();
                            item.setIdAndPosition(id, itemPosition++);
                            owner.bindItem(item, cursor);
                            items.add(item.id);
                            itemById.put(item.id, item);
                            groups.add(group);
                        }

                    } while (cursor.moveToNext());
                }
                // The cursor is not closed here; the returned GroupedData owns it from now on.
                return new GroupedData(cursor, groups, itemById);
            }
            catch(Exception ex) {
                // Any failure while querying or grouping delivers no data; its cursor, with the
                // observer registered on it, is closed.
                Log.e(TAG, "load failed", ex);
                if (cursor != null)
                    cursor.close();
            }
            finally {
                // Clearing the signal in finally keeps a later cancel from signalling a query that
                // has already finished.
                cancellationSignal = null;
            }
            return null;
        }
        @Override
        protected void onCancelled(GroupedData data) {
            super.onCancelled(data);
            try {
                if (cancellationSignal != null) {
                    cancellationSignal.cancel();
                    cancellationSignal = null;
                }
                if (data != null && data.cursor != null && !data.cursor.isClosed()) {
                    data.cursor.close();
                    data.groups.clear();
                }
            }
            catch(Exception ex) {

            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            if (cancellationSignal != null) {
                cancellationSignal.cancel();
                cancellationSignal = null;
            }
        }

        @Override
        protected void onPostExecute(GroupedData data) {
            // A result from a cancelled task is discarded, and its cursor is closed rather than
            // published.
            if (isCancelled()) {
                // Cancelled, no need for further work
                if (data.cursor != null && !data.cursor.isClosed()) {
                    try {
                        data.cursor.close();
                        data.groups.clear();
                    } catch(Exception ex){}
                    return;
                }
            }
            final GroupedCursorLiveData owner = ownerRef.get();
            // A failed load keeps the data shown before.
            if (owner == null || data == null)
                return;
            // setValue closes the previous value's cursor before publishing this one.
            owner.setValue(data);
        }
    }
    /**
     * position is the item's index among all accepted rows across groups, not its index within its
     * own group.
     */
    public static abstract class GroupItem {
        public long id;
        public int position;
        public void setIdAndPosition(long id, int position) {
            this.id = id;
            this.position = position;
        }
        protected GroupItem() {

        }
    }
}
