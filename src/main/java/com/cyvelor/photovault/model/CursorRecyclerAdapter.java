/*
 * Adapts a database Cursor to a RecyclerView: the item count and item ids come from the current
 * cursor, and binding moves the cursor to the row and hands it to the subclass's bindView. A
 * DataSetObserver on whichever cursor is current sets a validity flag and refreshes the list when
 * that cursor's data changes or is invalidated, and swapCursor moves the observer from the old
 * cursor to the new one.
 */
package com.cyvelor.photovault.model;

import android.content.Context;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.provider.BaseColumns;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public abstract class CursorRecyclerAdapter<VH extends RecyclerView.ViewHolder>
        extends RecyclerView.Adapter<VH> {

    private boolean dataValid;
    private Cursor cursor;
    private Context context;
    private int rowIdColumn;
    private DataSetObserver dataSetObserver;

    public CursorRecyclerAdapter(Context context, Cursor cursor) {
        this.context = context;
        this.cursor = cursor;
        dataValid = cursor != null;
        // getColumnIndex gives -1 when there is no cursor or no _ID column, whereas swapCursor
        // throws for a cursor without _ID.
        rowIdColumn = dataValid ? cursor.getColumnIndex(BaseColumns._ID) : -1;
        dataSetObserver = new CursorDataObserver();
        if (this.cursor != null) {
            this.cursor.registerDataSetObserver(dataSetObserver);
        }
    }

    @Override
    public int getItemCount() {
        // Reports 0 both when there is no cursor and after the observer has reported invalidation.
        if (dataValid && cursor != null) {
            return cursor.getCount();
        } else {
            return 0;
        }
    }

    @Override
    public long getItemId(int position) {
        // A position the cursor cannot reach gives id 0; for example, position 5 on a 3-row cursor
        // returns 0.
        if (dataValid && cursor != null && cursor.moveToPosition(position)) {
            return cursor.getLong(rowIdColumn);
        } else {
            return 0;
        }
    }

    /**
     * Unlike swapCursor, closes the previous cursor; passing the current cursor closes nothing
     * because swapCursor returns null for it.
     */
    public void replaceCursor(Cursor cursor) {
        Cursor oldCursor = swapCursor(cursor);
        if (oldCursor != null) {
            oldCursor.close();
        }
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        if (!dataValid) {
            throw new IllegalStateException("this should only be called when the cursor is valid");
        }
        if (!cursor.moveToPosition(position)) {
            throw new IllegalStateException("couldn't move cursor to position " + position);
        }
        bindView(holder, cursor);
    }

    @NonNull
    public abstract void bindView(@NonNull VH holder, Cursor cursor);

    public Cursor swapCursor(Cursor newCursor) {
        // Returning null for the same cursor keeps replaceCursor from closing the cursor that is
        // still in use.
        if (newCursor == cursor) {
            return null;
        }
        Cursor oldCursor = cursor;
        // Unregistering first keeps later changes on the old cursor from refreshing this adapter.
        if (oldCursor != null && dataSetObserver != null) {
            oldCursor.unregisterDataSetObserver(dataSetObserver);
        }
        cursor = newCursor;
        if (newCursor != null) {
            if (dataSetObserver != null) {
                newCursor.registerDataSetObserver(dataSetObserver);
            }
            rowIdColumn = newCursor.getColumnIndexOrThrow(BaseColumns._ID);
            dataValid = true;
            notifyDataSetChanged();
        } else {
            rowIdColumn = -1;
            dataValid = false;
            notifyDataSetChanged();
        }
        // The old cursor is not closed here; the caller owns it.
        return oldCursor;
    }

    public Cursor getCursor() {
        return cursor;
    }

    @Override
    public void setHasStableIds(boolean hasStableIds) {
        // Stable ids stay on whatever is passed, matching getItemId, which returns the row's _ID.
        super.setHasStableIds(true);
    }

    private class CursorDataObserver extends DataSetObserver {

        @Override
        public void onChanged() {
            super.onChanged();
            dataValid = true;
            notifyDataSetChanged();
        }

        @Override
        public void onInvalidated() {
            super.onInvalidated();
            dataValid = false;
            notifyDataSetChanged();
        }
    }
}
