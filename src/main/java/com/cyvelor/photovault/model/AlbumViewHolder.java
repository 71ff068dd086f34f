/*
 * Holds the title, subtitle and thumbnail views of one album row so MediaGridAdapter.bindAlbum can
 * fill them without repeated lookups; the subtitle receives the album's item count.
 */
package com.cyvelor.photovault.model;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvelor.photovault.R;

public class AlbumViewHolder extends RecyclerView.ViewHolder {
    TextView albumTitle;
    TextView albumSubTitle;
    AppCompatImageView thumbnail;
    public AlbumViewHolder(@NonNull View itemView)
    {
        super(itemView);
        albumTitle = itemView.findViewById(R.id.album_title);
        thumbnail  = itemView.findViewById(R.id.img_item);
        albumSubTitle = itemView.findViewById(R.id.album_sub_title);
    }
}
