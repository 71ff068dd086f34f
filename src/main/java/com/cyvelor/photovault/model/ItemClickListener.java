package com.cyvelor.photovault.model;

import android.view.View;

/**
 * Captures the child's id, position and view type at bind time, so a click forwards those values
 * even if the data has since changed.
 */
public final class ItemClickListener implements View.OnClickListener {
    public final ItemClickHandler owner;
    public final DateChildViewHolder item;
    public final long itemId;
    public final int position;
    public final int viewType;
    public ItemClickListener(ItemClickHandler owner, DateChildViewHolder item, long itemId,
                             int position, int viewType) {
        this.owner = owner;
        this.item = item;
        this.itemId = itemId;
        this.position = position;
        this.viewType = viewType;
    }
    @Override
    public final void onClick(View v) {
        ItemClickHandler.forwardChildClick(owner, item, itemId, position, viewType, v);
    }
}
