/*
 * Holds the title, icon and clickable row views of one app row, found by id once, and forces the
 * icon visible whatever the layout's default.
 */
package com.cyvelor.photovault.openfile;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyvelor.photovault.R;

public class OpenFileViewHolder extends RecyclerView.ViewHolder {
    public final TextView titleView;
    public final ImageView iconView;
    public final View rowView;

    public OpenFileViewHolder(View v) {
        super(v);
        this.titleView = v.findViewById(R.id.row_title);
        this.iconView = v.findViewById(R.id.row_icon);
        this.rowView = v.findViewById(R.id.item_view);

        iconView.setVisibility(View.VISIBLE);
    }
}
