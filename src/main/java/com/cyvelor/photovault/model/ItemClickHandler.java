/*
 * Adapts day-grouped MediaStore rows to an expandable grid, with one header per day and thumbnail
 * cells beneath it. It reads groups and items from a GroupedData, keeps the selection as a set of
 * media ids, and reports taps, selection changes and selection updates to an optional
 * SelectionListener. A long press on a cell enters selection mode; taps on the checkbox toggle an
 * id, while taps on the cell itself are forwarded through onChildClicked. A DataSetObserver on the
 * current cursor calls refreshData whenever the cursor changes or is invalidated. swapCursor moves
 * that observer to the new cursor, and changeCursor also closes the old one.
 */
package com.cyvelor.photovault.model;

import android.content.Context;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.util.Pair;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.cyvelor.common.widget.expandablerecyclerview.ExpandableRecyclerViewAdapter;
import com.cyvelor.photovault.R;
import com.cyvelor.photovault.MediaUtils;

import util.VersionUtils;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.Month;
import java.time.format.DateTimeFormatter;
import java.time.format.FormatStyle;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class ItemClickHandler extends ExpandableRecyclerViewAdapter<RecyclerView.ViewHolder, RecyclerView.ViewHolder> {
    /**
     * groups holds pairs of a yyyy-MM-dd key and that day's items, and itemsById maps each media
     * id to its item; may be null.
     */
    GroupedCursorLiveData.GroupedData cursorData;
    /**
     * LinkedHashSet keeps insertion order, so selection-based exports list ids in the order they
     * were picked, and the single-selection checks read its only element.
     */
    Set<Long> selectedIds;
    /**
     * Indexed by Calendar.MONTH (0 = January), used only for header titles before Android O.
     */
    private String[] monthNames;
    private DataSetObserver cursorObserver;
    /**
     * While true, every cell shows its checkbox and binds show which ids are selected.
     */
    private boolean selectionMode = false;
    private Context context;
    private SelectionListener selectionListener;

    public interface SelectionListener {
        void onSelectionUpdated();

        void onChildSelectionChanged(int groupPos, int childPos, boolean selected);

        void onChildClicked(View view, int groupPos, int childPos, boolean isVideo);
    }

    /**
     * The observer is registered only when a cursor exists; a null cursorData leaves the adapter
     * empty until swapCursor or changeCursor supplies data.
     */
    public ItemClickHandler(GridLayoutManager layoutManager, GroupedCursorLiveData.GroupedData cursorData, Context context) {
        super(layoutManager);
        this.cursorData = cursorData;
        this.context = context;
        this.selectedIds = new LinkedHashSet<>();
        monthNames = getMonthNames();
        initGroups();
        cursorObserver = new CursorChangeObserver();
        if(cursorData != null && cursorData.cursor != null)
            cursorData.cursor.registerDataSetObserver(cursorObserver);
    }

    /**
     * Returns null when the cursor has no DATA column rather than throwing.
     */
    public static String getDataPath(Cursor cursor) {
        int col = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
        if (col < 0) return null;
        return cursor.getString(col);
    }

    /**
     * Returns -1 when the cursor has no _ID column.
     */
    public static long getItemId(Cursor cursor) {
        int col = cursor.getColumnIndex(MediaStore.MediaColumns._ID);
        if (col < 0) return -1;
        return cursor.getLong(col);
    }

    /**
     * Builds a 12-entry month-name array ordered January to December from the default locale. It
     * falls back to a fixed English list when the locale names cannot be used.
     */
    public static String[] getMonthNames() {
        List<Pair<String, Integer>> monthList = new ArrayList<>();
        Map<String, Integer> monthsLocale = null;
        try {
            // getDisplayNames maps each name to its month index; exceptions are swallowed so
            // lookup failures fall through to the fallbacks.
            monthsLocale = Calendar.getInstance().getDisplayNames(Calendar.MONTH, Calendar.NARROW_STANDALONE, Locale.getDefault());
        } catch (Exception ex) {
        }
        // SHORT names are tried only when the narrow lookup gives null. A narrow map can have
        // fewer than 12 keys when several months share one name, and that case goes straight to
        // the English list.
        if (monthsLocale == null) {
            try {
                monthsLocale = Calendar.getInstance().getDisplayNames(Calendar.MONTH, Calendar.SHORT, Locale.getDefault());
            } catch (Exception ex) {
            }
        }

        if ((monthsLocale != null) && (monthsLocale.size() == 12)) {
            for (String month : monthsLocale.keySet()) {
                monthList.add(new Pair<String, Integer>(month, monthsLocale.get(month)));
            }
            // Sorting by the month index puts the names in Calendar.MONTH order, so months[0] is
            // January.
            Collections.sort(monthList, new Comparator<Pair<String, Integer>>() {
                @Override
                public int compare(Pair<String, Integer> lhs, Pair<String, Integer> rhs) {
                    if (lhs.second < rhs.second)
                        return -1;
                    if (lhs.second > rhs.second)
                        return 1;
                    return 0;
                }
            });
            if (monthList.size() == 12) {
                String[] months = new String[monthList.size()];
                for (int i = 0; i < monthList.size(); i++) {
                    months[i] = monthList.get(i).first;
                }
                return months;
            } else {
                return new String[] {"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};
            }
        } else {
            return new String[] {"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};
        }
    }

    /**
     * Out-of-range positions and non-MediaItem items count as not video, so a stale position never
     * throws here.
     */
    private boolean isVideoItem(int groupPosition, int childPosition) {
        if (groupPosition < 0 || groupPosition >= cursorData.groups.size() ||
                childPosition < 0 || childPosition >= cursorData.groups.get(groupPosition).second.size()) {
            return false;
        }
        
        GroupedCursorLiveData.GroupItem item = cursorData.getItem(groupPosition, childPosition);
        if (item != null && item instanceof MediaItem) {
            MediaItem mediaItem = (MediaItem) item;
            return mediaItem.getType() == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO;
        }
        return false;
    }

    /**
     * The position guard drops taps on a holder that is no longer laid out. The id is flipped in
     * or out of the set, and only that one cell is rebound.
     */
    private void toggleChildSelection(DateChildViewHolder holder, long childId, int groupPosition, int childPosition, View view) {
        if (holder.getAdapterPosition() == RecyclerView.NO_POSITION)
            return;
        if (selectedIds.contains(childId))
            selectedIds.remove(childId);
        else
            selectedIds.add(childId);
        notifyChildChanged(groupPosition, childPosition);
        // Notifies the listener of the change for that cell, then of the overall selection update.
        if (selectionListener != null) {
            selectionListener.onChildSelectionChanged(groupPosition, childPosition, false);
            selectionListener.onSelectionUpdated();
        }
    }

    /**
     * Forwards every cell tap, in either mode, with the video flag captured at bind time; the
     * guard ignores holders without a current position.
     */
    private void notifyChildClick(DateChildViewHolder holder, int groupPosition, int childPosition, boolean isVideo, View view) {
        if (holder.getAdapterPosition() == RecyclerView.NO_POSITION)
            return;
        if (selectionListener != null)
            selectionListener.onChildClicked(view, groupPosition, childPosition, isVideo);
    }

    /**
     * Returning true consumes the long press. The first long press starts selection mode with only
     * this id selected; a later one while already in selection mode changes nothing.
     */
    private boolean startSelection(DateChildViewHolder holder, long childId, int groupPosition, int childPosition, View view) {
        if (holder.getAdapterPosition() == RecyclerView.NO_POSITION)
            return false;
        if (!selectionMode) {
            selectionMode = true;
            selectedIds.clear();
            selectedIds.add(childId);
            if (selectionListener != null)
                selectionListener.onChildSelectionChanged(groupPosition, childPosition, true);
            // A full rebind is needed because every cell must now show its checkbox, not just the
            // pressed one.
            notifyDataSetChanged();
        }
        return true;
    }

    /**
     * Static, with the adapter passed in, so it holds no implicit outer reference. Positions and
     * id are fixed when the cell is bound, and bind replaces the listener each time.
     */
    static class ItemClickListener implements View.OnClickListener {
        ItemClickHandler handler;
        DateChildViewHolder holder;
        long childId;
        int groupPosition;
        int childPosition;

        public ItemClickListener(ItemClickHandler handler, DateChildViewHolder holder, long childId, int groupPosition, int childPosition) {
            this.handler = handler;
            this.holder = holder;
            this.childId = childId;
            this.groupPosition = groupPosition;
            this.childPosition = childPosition;
        }

        @Override
        public void onClick(final View view) {
            forwardChildClick(handler, holder, childId, groupPosition, childPosition, view);
        }
    }

    /**
     * Flips expansion and rebinds the header, so its icon matches the new state.
     */
    private void onGroupClick(DateGroupViewHolder holder, int groupPosition, View view) {
        if (holder.getAdapterPosition() == RecyclerView.NO_POSITION)
            return;
        if (isGroupExpanded(groupPosition)) {
            collapseGroup(groupPosition);
            notifyGroupChanged(groupPosition);
        } else {
            expandGroup(groupPosition);
            notifyGroupChanged(groupPosition);
        }
    }

    /**
     * Reports the item's onStorageRoot flag, which bindItem sets when the item lies on one of the
     * known storage paths.
     */
    private boolean isOnSdCard(int groupPosition, int childPosition) {
        // Same bounds check as isVideoItem: out-of-range positions give false.
        if (groupPosition < 0 || groupPosition >= cursorData.groups.size() ||
                childPosition < 0 || childPosition >= cursorData.groups.get(groupPosition).second.size()) {
            return false;
        }
        
        GroupedCursorLiveData.GroupItem item = cursorData.getItem(groupPosition, childPosition);
        if (item != null && item instanceof MediaItem) {
            MediaItem mediaItem = (MediaItem) item;
            return mediaItem.onStorageRoot;
        }
        return false;
    }

    /**
     * Rebinds the whole list on every call, even when the id was already in the requested state.
     */
    public void setSelected(long id, boolean selected) {
        if (selected) {
            selectedIds.add(id);
            notifyDataSetChanged();
        } else {
            selectedIds.remove(id);
            notifyDataSetChanged();
        }
    }

    /**
     * Bail out on a missing or closed cursor, because getChildId moves the cursor to the item's
     * row.
     */
    @Override
    protected void onBindChildViewHolder(final RecyclerView.ViewHolder holder, final int groupPosition, final int childPosition) {
        if (cursorData == null || cursorData.cursor == null || cursorData.cursor.isClosed()) {
            return;
        }
        
        final long childId = getChildId(groupPosition, childPosition);
        final DateChildViewHolder childHolder = (DateChildViewHolder) holder;
        final boolean isVideo = isVideoItem(groupPosition, childPosition);
        // The placeholder shows while Glide loads the thumbnail from the content URI built from
        // the id.
        int placeholderId = isVideo ? R.drawable.ic_file_video : R.drawable.ic_file_photo;
        Glide.with(context)
                .load(MediaUtils.getMediaUri(childId))
                .placeholder(placeholderId)
                .into(childHolder.thumbnail);

        // In selection mode the checkbox is always shown; the mask stays visible only for selected
        // ids. INVISIBLE rather than GONE keeps the cell layout fixed.
        if (selectionMode) {
            childHolder.checkBox.setVisibility(View.VISIBLE);
            childHolder.selectedMask.setVisibility(View.VISIBLE);
            if (selectedIds.contains(childId)) {
                childHolder.checkBox.setImageResource(R.drawable.ic_checked);
                childHolder.selectedMask.setVisibility(View.VISIBLE);
            } else {
                childHolder.checkBox.setImageResource(R.drawable.ic_unchecked);
                childHolder.selectedMask.setVisibility(View.INVISIBLE);
            }
        } else {
            childHolder.checkBox.setVisibility(View.INVISIBLE);
            childHolder.selectedMask.setVisibility(View.INVISIBLE);
        }
        // Listeners are set again on every bind because holders are recycled and would otherwise
        // keep another cell's id and positions.
        childHolder.checkBox.setOnClickListener(new ItemClickListener(this, childHolder, childId, groupPosition, childPosition));

        if(isVideo)
            childHolder.playIcon.setVisibility(View.VISIBLE);
        else
            childHolder.playIcon.setVisibility(View.INVISIBLE);
        if(isOnSdCard(groupPosition, childPosition))
            childHolder.sdCardIcon.setVisibility(View.VISIBLE);
        else
            childHolder.sdCardIcon.setVisibility(View.INVISIBLE);
        childHolder.itemView.setOnClickListener(v -> notifyChildClick(childHolder, groupPosition, childPosition, isVideo, v));
        // The long press returns startSelection's result, so it is consumed unless the holder has
        // no position.
        childHolder.itemView.setOnLongClickListener(v -> startSelection(childHolder, childId, groupPosition, childPosition, v));
    }

    /**
     * Turns a group key into a display title followed by the child count; for example, a group of
     * 7 items gets "(7)" appended.
     */
    @Override
    protected void onBindGroupViewHolder(final RecyclerView.ViewHolder holder, final int groupPosition) {
        if (cursorData == null) {
            return;
        }
        
        final DateGroupViewHolder groupHolder = (DateGroupViewHolder) holder;

        String title;
        // The pattern must match the one getGroupKey writes; any parse or formatting failure drops
        // to the catch block and shows the raw key.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        try {
            Date date = simpleDateFormat.parse(cursorData.groups.get(groupPosition).first);
            Calendar cal = Calendar.getInstance();
            cal.setTime(date);
            int month = cal.get(Calendar.MONTH);
            int dayOfMonth = cal.get(Calendar.DAY_OF_MONTH);
            int year = cal.get(Calendar.YEAR);
            if (VersionUtils.isAtLeastO()) {
                DateTimeFormatter formatter = DateTimeFormatter.ofLocalizedDate(FormatStyle.MEDIUM);
                // Calendar.MONTH counts from 0 but Month.of counts from 1, so a Calendar month of
                // 0 becomes Month.of(1), January.
                LocalDate localDate = LocalDate.of(year, Month.of(month + 1), dayOfMonth);
                title = localDate.format(formatter);
            } else {
                // Before O, java.time is not used, so the title is built from the cached month
                // names as "Name day, year".
                title = monthNames[month] + " " + dayOfMonth + ", " + year;
            }
        } catch (Exception ex) {
            title = cursorData.groups.get(groupPosition).first;
        }
        groupHolder.title.setText(title + "(" + cursorData.groups.get(groupPosition).second.size() + ")");
        if (isGroupExpanded(groupPosition)) {
            groupHolder.collapseIcon.setImageResource(R.drawable.ic_expanded);
        } else {
            groupHolder.collapseIcon.setImageResource(R.drawable.ic_collapsed);
        }
        groupHolder.itemView.setOnClickListener(v -> onGroupClick(groupHolder, groupPosition, v));
    }

    @Override
    protected RecyclerView.ViewHolder onCreateGroupViewHolder(final ViewGroup parent, final int viewType) {
        // attachToRoot is false because RecyclerView attaches the view itself.
        View view = LayoutInflater.from(context)
                .inflate(R.layout.row_date_group, parent, false);
        return new DateGroupViewHolder(view);
    }

    @Override
    protected RecyclerView.ViewHolder onCreateChildViewHolder(final ViewGroup parent, final int viewType) {
        View view = LayoutInflater.from(context)
                .inflate(R.layout.row_date_child, parent, false);
        return new DateChildViewHolder(view);
    }

    /**
     * True only when every id in itemsById is selected. An empty itemsById also gives true, and
     * extra selected ids not in the data do not change the result.
     */
    public boolean isAllSelected() {
        if (cursorData == null) {
            return false;
        }
        for (long id : cursorData.itemsById.keySet()) {
            if (selectedIds.contains(id) == false) {
                return false;
            }
        }
        return true;
    }

    /**
     * swapCursor returns null when the same data is passed again, so the current cursor is never
     * closed here.
     */
    public void changeCursor(final GroupedCursorLiveData.GroupedData cursorData) {
        GroupedCursorLiveData.GroupedData oldData = swapCursor(cursorData);
        if (oldData != null && oldData.cursor != null) {
            oldData.cursor.close();
        }
    }

    /**
     * Returns null rather than an empty list when nothing is selected; otherwise it gives the ids
     * as decimal strings in selection order.
     */
    public List<String> getSelectedIdStrings() {
        if (selectedIds.size() == 0) return null;
        List<String> list = new ArrayList<>();
        for (long id : selectedIds) {
            list.add(Long.toString(id));
        }
        return list;
    }

    public List<Pair<String, String>> getSelectedMimeTypes() {
        List<Pair<String, String>> list = new ArrayList<>();
        if (selectedIds.size() == 0) return null;
        for (long id : selectedIds) {
            String mimeType = "*/*";
            GroupedCursorLiveData.GroupItem item = cursorData.itemsById.get(id);
            if (item != null && item instanceof MediaItem) {
                MediaItem mediaItem = (MediaItem) item;
                if (mediaItem.getType() == MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE) {
                    mimeType = "image/*";
                } else {
                    mimeType = "video/*";
                }
            }
            list.add(new Pair<String, String>(id + "", mimeType));
        }
        return list;
    }

    @Override
    protected int getChildCount(int groupPosition) {
        if (cursorData == null) {
            return 0;
        }
        return cursorData.groups.get(groupPosition).second.size();
    }

    /**
     * Besides returning the id, this moves the shared cursor to the item's row. Missing data or an
     * unknown position gives -1.
     */
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        if (cursorData == null) {
            return -1;
        }
        GroupedCursorLiveData.GroupItem item = cursorData.getItem(groupPosition, childPosition);
        if (item != null) {
            cursorData.cursor.moveToPosition(item.position);
            return item.id;
        } else {
            return -1;
        }
    }

    @Override
    protected int getGroupCount() {
        if (cursorData == null) {
            return 0;
        }
        return cursorData.groups.size();
    }

    /**
     * Both a content change and an invalidation of the cursor trigger refreshData.
     */
    private class CursorChangeObserver extends DataSetObserver {
        @Override
        public void onChanged() {
            super.onChanged();
            refreshData();
        }

        @Override
        public void onInvalidated() {
            super.onInvalidated();
            refreshData();
        }
    }

    /**
     * Replaces the selection with every id in itemsById; selection mode is left as it is.
     */
    public void selectAll() {
        if (cursorData == null)
            return;
        selectedIds.clear();
        for (long id : cursorData.itemsById.keySet()) {
            selectedIds.add(id);
        }
        notifyDataSetChanged();
        refreshData();
        if (selectionListener != null)
            selectionListener.onSelectionUpdated();
    }

    /**
     * Leaving selection mode discards the selection. The listener hears of the change before the
     * grid is rebound to show or hide checkboxes.
     */
    public void setSelectionMode(boolean mode) {
        selectionMode = mode;
        if (!mode)
            selectedIds.clear();
        if (selectionListener != null)
            selectionListener.onSelectionUpdated();
        notifyDataSetChanged();
    }

    /**
     * True only when exactly one id is selected and it maps to an image item; an id no longer in
     * itemsById gives false.
     */
    public boolean isSingleImageSelected() {
        if (selectedIds.size() == 1) {
            long firstId = selectedIds.iterator().next();
            GroupedCursorLiveData.GroupItem item = cursorData.itemsById.get(firstId);
            if (item != null && item instanceof MediaItem) {
                MediaItem mediaItem = (MediaItem) item;
                if (mediaItem.getType() == MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Same rule as isSingleImageSelected, for video items.
     */
    public boolean isSingleVideoSelected() {
        if (selectedIds.size() == 1) {
            long firstId = selectedIds.iterator().next();
            GroupedCursorLiveData.GroupItem item = cursorData.itemsById.get(firstId);
            if (item != null && item instanceof MediaItem) {
                MediaItem mediaItem = (MediaItem) item;
                if (mediaItem.getType() == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO)
                    return true;
            }
        }
        return false;
    }

    /**
     * Passing the current data again is a no-op that returns null. Otherwise the observer moves
     * from the old cursor to the new one, and the old data is returned unclosed for the caller to
     * close. The selected ids are kept across the swap.
     */
    public GroupedCursorLiveData.GroupedData swapCursor(GroupedCursorLiveData.GroupedData data) {
        if (cursorData == data) {
            return null;
        }
        GroupedCursorLiveData.GroupedData oldData = cursorData;
        if (oldData != null) {
            if (oldData.cursor != null && cursorObserver != null) {
                oldData.cursor.unregisterDataSetObserver(cursorObserver);
            }
        }

        cursorData = data;

        if (data != null) {
            if (data.cursor != null && cursorObserver != null) {
                data.cursor.registerDataSetObserver(cursorObserver);
            }
            refreshData();
        } else {
            refreshData();
        }

        return oldData;
    }

    /**
     * Unlike the checkbox path, this has no position guard and sends no listener callbacks.
     */
    public void toggleSelection(long entryId, int groupPosition, int childPosition) {
        if (selectedIds.contains(entryId))
            selectedIds.remove(entryId);
        else
            selectedIds.add(entryId);
        notifyChildChanged(groupPosition, childPosition);
    }

    /**
     * The set is emptied even with no data, but the rebind and the listener update happen only
     * when data is present.
     */
    public void clearSelection() {
        selectedIds.clear();
        if (cursorData == null)
            return;
        notifyDataSetChanged();
        if (selectionListener != null)
            selectionListener.onSelectionUpdated();
    }

    /**
     * Routes checkbox taps from ItemClickListener into the adapter's private toggle.
     */
    public static void forwardChildClick(ItemClickHandler handler, DateChildViewHolder holder, long childId, int groupPosition, int childPosition, View view) {
        handler.toggleChildSelection(holder, childId, groupPosition, childPosition, view);
    }

    public boolean isSelected(long entryId) {
        return selectedIds.contains(entryId);
    }

    public boolean isSelectionMode() {
        return selectionMode;
    }

    public boolean hasMultipleSelected() {
        return selectedIds.size() > 1;
    }

    public boolean isSelectionEmpty() {
        return (selectedIds.size() == 0);
    }

    /**
     * Same result as isSelectionEmpty.
     */
    public boolean hasNoSelection() {
        return selectedIds.size() == 0;
    }

    /**
     * Does not rebind or notify the listener; callers must refresh the view themselves.
     */
    public void deselect(long entryId) {
        selectedIds.remove(entryId);
    }

    /**
     * May be null; every callback site checks for null first.
     */
    public void setSelectionListener(SelectionListener listener) {
        selectionListener = listener;
    }
}
