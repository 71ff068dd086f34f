/*
 * Flattens a two-level data source into the single list RecyclerView shows. Subclasses supply the
 * group and child counts and create and bind the holders. The adapter maps each flat position to a
 * group header or a child by walking the groups in order, counting each header plus its children
 * while expanded. Expand and collapse update the collapsed set before reporting the inserted or
 * removed range, so item counts match what RecyclerView is told.
 */
package com.cyvelor.common.widget.expandablerecyclerview;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.HashSet;
import java.util.Set;

/**
 * Lists groups, each a header row followed by its children while the group is expanded. Groups
 * start expanded. In a grid, a header takes the whole row and a child one span.
 */
public abstract class ExpandableRecyclerViewAdapter<GVH extends RecyclerView.ViewHolder, CVH extends RecyclerView.ViewHolder>
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_GROUP = 1;
    private static final int TYPE_CHILD = 2;

    /**
     * Read by the span lookup at layout time. May be null, in which case no lookup is installed.
     */
    private GridLayoutManager layoutManager;
    /**
     * Group positions that are collapsed.
     */
    private final Set<Integer> collapsedGroups = new HashSet<>();

    public ExpandableRecyclerViewAdapter(GridLayoutManager layoutManager) {
        setLayoutManager(layoutManager);
    }

    public void setLayoutManager(GridLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
        if (layoutManager == null)
            return;
        // Headers span the current manager's span count, so they fill a whole row, while each
        // child takes one cell. With 3 spans, a group of 4 children lays out as a full header row,
        // then a row of 3 and a row of 1.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (getItemViewType(position) == TYPE_GROUP)
                    return ExpandableRecyclerViewAdapter.this.layoutManager.getSpanCount();
                return 1;
            }
        });
    }

    protected abstract int getGroupCount();

    protected abstract int getChildCount(int groupPosition);

    public abstract long getChildId(int groupPosition, int childPosition);

    protected abstract GVH onCreateGroupViewHolder(ViewGroup parent, int viewType);

    protected abstract CVH onCreateChildViewHolder(ViewGroup parent, int viewType);

    protected abstract void onBindGroupViewHolder(GVH holder, int groupPosition);

    protected abstract void onBindChildViewHolder(CVH holder, int groupPosition, int childPosition);

    /**
     * Expands every group and redraws.
     */
    public void initGroups() {
        collapsedGroups.clear();
        notifyDataSetChanged();
    }

    /**
     * Redraws after the data changed. Collapsed states of groups that no longer exist are dropped.
     */
    public void refreshData() {
        int groupCount = getGroupCount();
        // States are kept by position, not by group identity. With 5 groups and group 4 collapsed,
        // shrinking to 3 groups drops that entry, while groups moved by an insert take over the
        // old positions' states.
        collapsedGroups.removeIf(group -> group >= groupCount);
        notifyDataSetChanged();
    }

    public boolean isGroupExpanded(int groupPosition) {
        return !collapsedGroups.contains(groupPosition);
    }

    public void expandGroup(int groupPosition) {
        if (isGroupExpanded(groupPosition))
            return;
        collapsedGroups.remove(groupPosition);
        // The state changes before the notify so getItemCount already includes the children when
        // RecyclerView asks. The range starts right after the group's header.
        notifyItemRangeInserted(getGroupFlatPosition(groupPosition) + 1, getChildCount(groupPosition));
    }

    public void collapseGroup(int groupPosition) {
        if (!isGroupExpanded(groupPosition))
            return;
        collapsedGroups.add(groupPosition);
        notifyItemRangeRemoved(getGroupFlatPosition(groupPosition) + 1, getChildCount(groupPosition));
    }

    public void notifyGroupChanged(int groupPosition) {
        notifyItemChanged(getGroupFlatPosition(groupPosition));
    }

    public void notifyChildChanged(int groupPosition, int childPosition) {
        // Child rows exist only while their group is expanded. Child c of a group whose header is
        // at flat row p sits at row p + 1 + c.
        if (isGroupExpanded(groupPosition))
            notifyItemChanged(getGroupFlatPosition(groupPosition) + 1 + childPosition);
    }

    private int getVisibleChildCount(int groupPosition) {
        return isGroupExpanded(groupPosition) ? getChildCount(groupPosition) : 0;
    }

    /**
     * Adds one header plus the visible children for each earlier group, so the cost grows with
     * groupPosition.
     */
    private int getGroupFlatPosition(int groupPosition) {
        int position = 0;
        for (int group = 0; group < groupPosition; group++)
            position += 1 + getVisibleChildCount(group);
        return position;
    }

    /**
     * Returns {group, child} for a flat position; child is -1 for the group header.
     */
    private int[] getGroupAndChild(int position) {
        // Groups of 3 and 2 children, with group 0 collapsed, give the rows [G0, G1, c1.0, c1.1].
        // For position 3, passing G0 leaves 2, group 0 has no visible children, and passing G1
        // leaves 1, which returns {1, 1}. A position at or past getItemCount throws.
        int groupCount = getGroupCount();
        for (int group = 0; group < groupCount; group++) {
            if (position == 0)
                return new int[] {group, -1};
            position--;
            int children = getVisibleChildCount(group);
            if (position < children)
                return new int[] {group, position};
            position -= children;
        }
        throw new IndexOutOfBoundsException("No item at this position");
    }

    @Override
    public int getItemCount() {
        int count = 0;
        int groupCount = getGroupCount();
        for (int group = 0; group < groupCount; group++)
            count += 1 + getVisibleChildCount(group);
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        // Every call walks the groups, as do onBindViewHolder and the span lookup.
        return getGroupAndChild(position)[1] < 0 ? TYPE_GROUP : TYPE_CHILD;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // viewType is TYPE_GROUP or TYPE_CHILD, and subclasses receive it unchanged.
        if (viewType == TYPE_GROUP)
            return onCreateGroupViewHolder(parent, viewType);
        return onCreateChildViewHolder(parent, viewType);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        int[] groupAndChild = getGroupAndChild(position);
        // The casts hold because onCreateViewHolder builds group holders only for TYPE_GROUP, and
        // getItemViewType uses the same mapping.
        if (groupAndChild[1] < 0)
            onBindGroupViewHolder((GVH) holder, groupAndChild[0]);
        else
            onBindChildViewHolder((CVH) holder, groupAndChild[0], groupAndChild[1]);
    }
}
