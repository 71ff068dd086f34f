/*
 * Holds the header row of one day group. ItemClickHandler sets the title to the formatted date
 * plus a child count, and switches the icon between expanded and collapsed.
 */
package com.cyvelor.photovault.model;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvelor.photovault.R;

public class DateGroupViewHolder extends RecyclerView.ViewHolder {
    public TextView title;
    public AppCompatImageView collapseIcon;

    public DateGroupViewHolder(View itemView) {
        super(itemView);
        title = itemView.findViewById(R.id.group_title);
        collapseIcon = itemView.findViewById(R.id.icon_colapse);
    }
}
