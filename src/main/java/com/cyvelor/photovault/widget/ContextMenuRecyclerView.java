/*
 * Makes long-pressed RecyclerView items report their adapter position and item id to context-menu
 * callbacks. showContextMenuForChild saves both in menuInfo before asking the parent chain to show
 * the menu, and getContextMenuInfo returns that saved object while the menu is built, so handlers
 * see the item that was pressed.
 */
package com.cyvelor.photovault.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 *  A RecyclerView that can supply ContextMenu information to the callbacks.
 */
public class ContextMenuRecyclerView extends RecyclerView{
    /**
     * Position and id of the pressed item, read by context-menu handlers.
     */
    public static class ItemContextInfo implements ContextMenu.ContextMenuInfo {
        public ItemContextInfo(int pos, long id) {
            position = pos;
            itemId = id;
        }
        public final int position;
        public final long itemId;
    }

    public ContextMenuRecyclerView(Context context) {
        super(context);
    }

    public ContextMenuRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ContextMenuRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean showContextMenuForChild(View originalView) {
        final int longPressPosition = getChildAdapterPosition(originalView);
        // A view without an adapter position gets no menu.
        if (longPressPosition == RecyclerView.NO_POSITION) {
            return false;
        }

        if (longPressPosition >= 0) {
            // The id comes from the adapter and is RecyclerView.NO_ID unless the adapter supplies
            // its own ids.
            final long longPressId = getAdapter().getItemId(longPressPosition);
            // Save the position and id for use in getContextMenuInfo
            menuInfo = new ItemContextInfo(longPressPosition, longPressId);
            return super.showContextMenuForChild(originalView);
        }
        return false;
    }

    @Override
    protected ContextMenu.ContextMenuInfo getContextMenuInfo() {
        // Info saved during showContextMenuForChild
        return menuInfo;
    }

    private ItemContextInfo menuInfo;
}
