/*
 * Caches the views of one media cell: bindMedia loads the thumbnail, switches the check box icon
 * and selection mask, and shows or hides the play and storage-root icons.
 */
package com.cyvelor.photovault.model;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvelor.photovault.R;

public class MediaViewHolder extends RecyclerView.ViewHolder {
    AppCompatImageView thumbnail;
    AppCompatImageView checkBox;
    View playIcon;
    View sdCardIcon;
    View selectedMask;
    public MediaViewHolder(@NonNull View itemView)
    {
        super(itemView);
        thumbnail = itemView.findViewById(R.id.img_child_item);
        checkBox = itemView.findViewById(R.id.img_checkbox);
        selectedMask = itemView.findViewById(R.id.selected_mask);
        playIcon = itemView.findViewById(R.id.img_play);
        sdCardIcon = itemView.findViewById(R.id.img_sdcard);
    }
}
