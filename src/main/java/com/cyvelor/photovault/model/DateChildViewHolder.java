/*
 * Holds the views of one media cell in the date-grouped grid. ItemClickHandler fills these
 * package-private fields on each bind: the thumbnail, the selection checkbox and mask, the video
 * play badge, and the storage badge.
 */
package com.cyvelor.photovault.model;

import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvelor.photovault.R;

public class DateChildViewHolder extends RecyclerView.ViewHolder {
    AppCompatImageView thumbnail;
    AppCompatImageView checkBox;
    View selectedMask;
    View playIcon;
    View sdCardIcon;

    public DateChildViewHolder(View itemView) {
        super(itemView);
        thumbnail = itemView.findViewById(R.id.img_child_item);
        checkBox = itemView.findViewById(R.id.img_checkbox);
        selectedMask = itemView.findViewById(R.id.selected_mask);
        playIcon = itemView.findViewById(R.id.img_play);
        sdCardIcon = itemView.findViewById(R.id.img_sdcard);
    }
}
