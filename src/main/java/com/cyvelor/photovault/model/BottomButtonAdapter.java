/*
 * Shows a row of action buttons, each an icon and a label, and reports taps through
 * ButtonClickListener. setButtons supplies the list, onCreateViewHolder inflates one layout per
 * button, and onBindViewHolder maps each ActionButton to its string and drawable before wiring the
 * tap to the listener.
 */
package com.cyvelor.photovault.model;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.cyvelor.photovault.R;

import java.util.ArrayList;
import java.util.List;

public class BottomButtonAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    public interface ButtonClickListener {
        void onButtonSelected(MediaConstants.ActionButton button);
    }

    Context context;
    List<MediaConstants.ActionButton> buttons;
    ButtonClickListener listener;

    static class ButtonViewHolder extends RecyclerView.ViewHolder
    {
        AppCompatImageView icon;
        TextView title;
        ButtonViewHolder(View v)
        {
            super(v);

            icon = v.findViewById(R.id.gallery_button_icon);
            title = v.findViewById(R.id.gallery_button_title);
        }
    }

    /**
     * A null listener silently drops the tap.
     */
    private void onButtonClick(MediaConstants.ActionButton button, View v)
    {
        if(listener != null) {
            listener.onButtonSelected(button);
        }
    }

    void bindButton(@NonNull ButtonViewHolder holder, MediaConstants.ActionButton button)
    {
        // Send with the share icon is the default, used by BUTTON_SHARE, BUTTON_NONE and any
        // constant without a case below.
        int title = R.string.main_button_send;
        int icon = R.drawable.ic_share;

        switch(button) {
            case BUTTON_EDIT: title = R.string.main_button_edit; icon = R.drawable.ic_edit; break;
            case BUTTON_OPEN: title = R.string.main_button_open; icon = R.drawable.ic_open; break;
            // Deleting and moving to trash share one label and one icon.
            case BUTTON_DELETE: case BUTTON_MOVE_TO_TRASH: title = R.string.main_button_delete; icon = R.drawable.ic_delete; break;
            case BUTTON_RECOVER: title = R.string.main_button_recover; icon = R.drawable.ic_recover; break;
            case BUTTON_LOCK: title = R.string.main_button_lock; icon = R.drawable.ic_lock; break;
            case BUTTON_SET_AS_WALLPAPER: title = R.string.main_button_wallpaper; icon = R.drawable.ic_wallpaper; break;
            case BUTTON_DETAIL: title = R.string.main_button_detail; icon = R.drawable.ic_detail; break;
            case BUTTON_UNLOCK: title = R.string.main_button_unlock; icon = R.drawable.ic_unlock; break;
            case BUTTON_PLAY: title = R.string.main_button_play_video; icon = R.drawable.ic_play; break;
        }
        // Glide loads the drawable resource id into the icon view.
        Glide.with(context).load(icon).into(holder.icon);
        holder.title.setText(title);
    }
    public BottomButtonAdapter(Context context, ButtonClickListener listener)
    {
        this.context = context;
        // Starts empty so getItemCount returns 0 until setButtons is called.
        buttons = new ArrayList<MediaConstants.ActionButton>();
        this.listener = listener;
    }

    public void setButtons(List<MediaConstants.ActionButton> buttons)
    {
        // A null list is ignored and the old buttons stay; a non-null list is held as given, not
        // copied, and every row is rebound.
        if(buttons != null) {
            this.buttons = buttons;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        return buttons.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only creates ButtonViewHolder instances.
        ButtonViewHolder buttonHolder = (ButtonViewHolder)holder;
        MediaConstants.ActionButton button = buttons.get(position);
        bindButton(buttonHolder, button);
        // The lambda captures the button bound here, so a tap reports that constant even after the
        // holder is reused for another one.
        buttonHolder.itemView.setOnClickListener(v -> onButtonClick(button, v));
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ButtonViewHolder(LayoutInflater.from(context).inflate(R.layout.bottom_button_layout, parent, false));
    }
}
