package com.cyvelor.photovault.model;

import android.view.View;

/**
 * Captures the child's id, group position and child position at bind time, so a click forwards
 * those values even if the data has since changed.
 */
public final class ItemClickListener implements View.OnClickListener {
    public final ItemClickHandler owner;
    public final DateChildViewHolder holder;
    public final long childId;
    public final int groupPosition;
    public final int childPosition;
    public ItemClickListener(ItemClickHandler owner, DateChildViewHolder holder, long childId,
                             int groupPosition, int childPosition) {
        this.owner = owner;
        this.holder = holder;
        this.childId = childId;
        this.groupPosition = groupPosition;
        this.childPosition = childPosition;
    }
    @Override
    public final void onClick(View v) {
        ItemClickHandler.forwardChildClick(owner, holder, childId, groupPosition, childPosition, v);
    }
}
