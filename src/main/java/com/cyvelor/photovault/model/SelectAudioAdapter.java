/*
 * Binds MediaStore audio rows from a cursor to RecyclerView items showing title, artist, path,
 * album art, an SD card marker, a checkbox and a play or stop button. Selection is kept as a set
 * of audio ids rather than positions, so it holds across cursor changes. Click handlers move the
 * shared cursor back to the row's position, stored as the item view's tag, before reading it. The
 * activity is reached through a soft reference and supplies the current playing id, playback
 * control and bottom bar updates; most steps skip their activity work when it is gone.
 */
package com.cyvelor.photovault.model;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.util.Pair;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.cyvelor.photovault.AppPreferences;
import com.cyvelor.photovault.R;
import com.cyvelor.photovault.SelectAudioActivity;
import com.cyvelor.photovault.StorageUtils;
import com.cyvelor.photovault.filesystem.FileOpener;
import com.cyvelor.photovault.widget.ShapedImageView;

import app.databinding.RowSelectAudioBinding;

import util.VersionUtils;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class SelectAudioAdapter extends CursorRecyclerAdapter implements SelectAudioActivity.Releasable {
    /**
     * Read with get() at each use, and each caller handles a null result.
     */
    SoftReference<SelectAudioActivity> activityRef;
    /**
     * Insertion order is kept, so getSelectedIds and getSelectedItems list ids in the order they
     * were picked.
     */
    Set<Long> selectedIds = new LinkedHashSet<>();
    boolean checkable;

    public SelectAudioAdapter(Context context, Cursor c, SelectAudioActivity activity) {
        super(context, c);
        activityRef = new SoftReference<>(activity);
        checkable = true;
    }

    static class AudioViewHolder extends RecyclerView.ViewHolder {
        RowSelectAudioBinding binding;

        public AudioViewHolder(RowSelectAudioBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }

    @Override
    public AudioViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.row_select_audio, parent, false);
        return new AudioViewHolder(RowSelectAudioBinding.bind(view));
    }

    public void setCheckable(boolean checkable) {
        this.checkable = checkable;
        // Every row is rebound so that each checkbox is shown or removed; selected ids stay as
        // they are.
        notifyDataSetChanged();
    }

    @Override
    public void bindView(RecyclerView.ViewHolder holder, Cursor cursor) {
        AudioViewHolder audioHolder = (AudioViewHolder) holder;

        // Read now because the same cursor is later moved by other rows; the play button listener
        // captures this value.
        long audioId = getAudioId(cursor);

        bindColumn(audioHolder.binding.rowTitle, cursor, MediaStore.Audio.Media.TITLE);

        bindColumn(audioHolder.binding.rowArtist, cursor, MediaStore.Audio.Media.ARTIST);
        bindPath(audioHolder.binding.rowPath, cursor);

        bindAlbumArt(audioHolder.binding.rowIcon, cursor);

        // INVISIBLE keeps the marker's space in the row; the checkbox below uses GONE and gives up
        // its space.
        if (isOnSdCard(cursor))
            audioHolder.binding.imgSdcard.setVisibility(View.VISIBLE);
        else
            audioHolder.binding.imgSdcard.setVisibility(View.INVISIBLE);

        if (checkable)
            audioHolder.binding.imgCheckbox.setVisibility(View.VISIBLE);
        else
            audioHolder.binding.imgCheckbox.setVisibility(View.GONE);

        if (selectedIds.contains(audioId))
            audioHolder.binding.imgCheckbox.setImageResource(R.drawable.ic_checked);
        else
            audioHolder.binding.imgCheckbox.setImageResource(R.drawable.ic_unchecked);

        SelectAudioActivity activity = activityRef.get();

        // The cursor position is stored so that click handlers, which run after the cursor has
        // moved on to other rows, can move it back to this row.
        audioHolder.itemView.setTag(cursor.getPosition());

        audioHolder.binding.imgCheckbox.setOnClickListener((v) -> {
            toggleSelection(audioHolder, cursor, v);
        });

        audioHolder.itemView.setOnClickListener((v) -> {
            openAudio(audioHolder, cursor, v);
        });

        if (null != activity) {
            // The row whose id equals the activity's current id shows stop; all other rows show
            // play.
            if (audioId == activity.getCurrentId())
                audioHolder.binding.rowPlayButton.setImageResource(R.drawable.ic_stop_in_list);
            else
                audioHolder.binding.rowPlayButton.setImageResource(R.drawable.ic_play_in_list);
            audioHolder.binding.rowIcon.setOnClickListener((v) -> {
                togglePlayback(audioHolder, cursor, audioId, v);
            });
        }
    }

    /**
     * Treats the first storage path as primary and reports true only if the row lies on one of the
     * others, so with fewer than two paths the result is always false.
     */
    private boolean isOnSdCard(Cursor cursor) {
        SelectAudioActivity activity = activityRef.get();
        if (null == activity)
            return false;

        if (null == cursor || cursor.isClosed())
            return false;

        String[] volumes = StorageUtils.getStoragePaths(activity);
        if (null == volumes || volumes.length <= 1)
            return false;

        // Before Q the full DATA path is prefix-matched against each secondary path; from Q the
        // VOLUME_NAME is looked for, ignoring case, inside each path.
        if (!VersionUtils.isAtLeastQ()) {
            String path = null;
            int columnIdx = cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA);
            if (columnIdx >= 0)
                path = cursor.getString(columnIdx);
            for (int i = 1; i < volumes.length; i++) {
                if (path.startsWith(volumes[i]))
                    return true;
            }
        } else {
            String volume = null;
            int columnIdx = cursor.getColumnIndex(MediaStore.Files.FileColumns.VOLUME_NAME);
            if (columnIdx >= 0)
                volume = cursor.getString(columnIdx);
            for (int i = 1; i < volumes.length; i++) {
                if (null != volume && volumes[i].toLowerCase().indexOf(volume.toLowerCase()) >= 0)
                    return true;
            }
        }

        return false;
    }

    private void bindPath(TextView textView, Cursor cursor) {
        SelectAudioActivity activity = activityRef.get();
        if (null == activity)
            return;

        if (null == cursor || cursor.isClosed())
            return;

        if (!VersionUtils.isAtLeastQ()) {
            int columnIdx;
            String value = null;
            columnIdx = cursor.getColumnIndex(MediaStore.Audio.Media.DATA);
            if (columnIdx >= 0)
                value = cursor.getString(columnIdx);
            if (!TextUtils.isEmpty(value))
                textView.setText(value);
        } else {
            String path = null;
            String volume = null;
            int columnIdx;
            columnIdx = cursor.getColumnIndex(MediaStore.Audio.Media.RELATIVE_PATH);
            if (columnIdx >= 0)
                path = cursor.getString(columnIdx);
            columnIdx = cursor.getColumnIndex(MediaStore.Audio.Media.VOLUME_NAME);
            if (columnIdx >= 0) {
                volume = cursor.getString(columnIdx);
                if (null != volume) {
                    String[] mountPoints = StorageUtils.getStoragePaths(activity);
                    // The primary external volume maps to the first mount point, or to the
                    // external storage directory when there is none; other volumes take the first
                    // mount point that contains their name, ignoring case.
                    if (volume.equals(MediaStore.VOLUME_EXTERNAL_PRIMARY)) {
                        if (null == mountPoints || mountPoints.length < 1)
                            volume = Environment.getExternalStorageDirectory().getAbsolutePath();
                        else
                            volume = mountPoints[0];
                    } else if (null != mountPoints) {
                        for (String mountPoint : mountPoints) {
                            if (null == mountPoint)
                                continue;
                            if (mountPoint.toLowerCase().lastIndexOf(volume.toLowerCase()) >= 0) {
                                volume = mountPoint;
                                break;
                            }
                        }
                    }

                    // the relative path is shown below its volume's mount point
                    if (!(TextUtils.isEmpty(path) || path.equals("/")))
                        path = volume + "/" + path;
                    else
                        path = volume;
                }
            }

            // For example, mount point M with relative path Music/ shows M/Music/, and an empty or
            // / relative path shows M alone; with no VOLUME_NAME the bare relative path is shown.
            if (!TextUtils.isEmpty(path))
                textView.setText(path);
        }
    }

    private void bindAlbumArt(ShapedImageView imageView, Cursor cursor) {
        int columnIdx;
        long albumId;

        columnIdx = cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID);
        albumId = cursor.getLong(columnIdx);

        SelectAudioActivity activity = activityRef.get();
        // Album art is requested from the media provider's albumart URI with the album id
        // appended; the audio icon is set as the placeholder.
        Uri albumArtUri = ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"), albumId);
        if (null != activity) {
            Glide.with(activity)
                    .load(albumArtUri)
                    .placeholder(R.drawable.ic_audio_in_list)
                    .into(imageView);
        } else {
            // Without the activity only the placeholder icon is loaded, bound to the image view
            // instead.
            Glide.with(imageView)
                    .load(R.drawable.ic_audio_in_list)
                    .into(imageView);
        }
    }

    private void bindColumn(TextView textView, Cursor cursor, String name) {
        if (null == cursor || cursor.isClosed())
            return;

        int columnIdx = cursor.getColumnIndex(name);
        // A missing column leaves the view's text unchanged.
        if (columnIdx < 0)
            return;

        String value = cursor.getString(columnIdx);
        textView.setText(value);
    }

    private void toggleSelection(AudioViewHolder holder, Cursor cursor, View view) {
        // Clicks on rows that are being removed or are not yet laid out have no adapter position
        // and are ignored.
        if (holder.getAdapterPosition() == RecyclerView.NO_POSITION)
            return;

        int cursorPosition = (Integer) holder.itemView.getTag();
        cursor.moveToPosition(cursorPosition);
        long itemId = getAudioId(cursor);
        // -1 means the cursor has no _ID column, so nothing is selected.
        if (itemId == -1)
            return;
        if (selectedIds.contains(itemId))
            selectedIds.remove(itemId);
        else
            selectedIds.add(itemId);
        // The cursor position doubles as the adapter position here; the bottom bar is then updated
        // to reflect the new selection.
        notifyItemChanged(cursorPosition);
        SelectAudioActivity activity = activityRef.get();
        if (null != activity)
            activity.updateBottomBar();
    }

    private void openAudio(AudioViewHolder holder, Cursor cursor, View view) {
        if (holder.getAdapterPosition() == RecyclerView.NO_POSITION)
            return;

        int cursorPosition = (Integer) holder.itemView.getTag();
        cursor.moveToPosition(cursorPosition);
        long id = getAudioId(cursor);
        if (id == -1)
            return;
        Uri contentUri = ContentUris.withAppendedId(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id);
        final SelectAudioActivity activity = activityRef.get();
        if (null != activity)
            FileOpener.openUriWithMime(activity, contentUri, "audio/*", AppPreferences.getPreferences(activity));
    }

    private void togglePlayback(AudioViewHolder holder, Cursor cursor, long audioId, View view) {
        int cursorPosition = (Integer) holder.itemView.getTag();
        // The cursor is moved to this row first, so playCursorItem receives it positioned on this
        // row.
        cursor.moveToPosition(cursorPosition);
        final SelectAudioActivity activity = activityRef.get();
        if (null == activity)
            return;
        if (audioId == activity.getCurrentId()) {
            activity.stopPlayback();
        } else {
            activity.playCursorItem(cursor, false);
        }
        // All rows are rebound because the row that showed stop must switch back to play as well.
        notifyDataSetChanged();
    }

    /**
     * Returns -1 when the cursor has no _ID column; the click handlers treat that as no item.
     */
    long getAudioId(Cursor cursor) {
        int columnId = cursor.getColumnIndex(MediaStore.Audio.Media._ID);
        if (columnId < 0)
            return -1;
        return cursor.getLong(columnId);
    }

    public List<String> getSelectedIds() {
        List<String> ids = new ArrayList<>();

        for (Long id : selectedIds)
            ids.add(id.toString());

        return ids;
    }

    public List<Pair<String, String>> getSelectedItems() {
        List<Pair<String, String>> ids = new ArrayList<>();

        if (selectedIds.size() == 0)
            return null;

        for (Long id : selectedIds)
            ids.add(new Pair<>(Long.toString(id), "audio/*"));

        return ids;
    }

    public boolean hasMultipleSelected() {
        return selectedIds.size() > 1;
    }

    public boolean isSelectionEmpty() {
        return (selectedIds.size() == 0);
    }

    public void deselect(long id) {
        // Only the id set changes; call refresh to redraw the rows.
        selectedIds.remove(id);
    }

    @Override
    public void refresh() {
        notifyDataSetChanged();
    }

    public boolean isCheckable() {
        return checkable;
    }
}
