/*
 * Owns the single MediaPlayer used for previews and the id of the row it plays, and tells
 * registered lists after each change. A play request releases the old player, builds a new one for
 * the row's audio URI and prepares it asynchronously, starting once it is prepared. Completion,
 * error, pause and destroy all end in releasePlayer, which resets the current id. getCurrentId
 * exposes that id to the lists.
 */
package com.cyvelor.photovault;

import android.content.ActivityNotFoundException;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.fragment.app.Fragment;

import com.cyvelor.photovault.fragments.AudioListFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Hosts the audio list and plays a preview of one row at a time. Lists registered as Releasable
 * are told to redraw whenever the playing row changes, so their play and stop icons follow it.
 */
public class SelectAudioActivity extends SelectFileActivity {

    /**
     * Implemented by the list fragment and by its adapter. Each overrides the method it needs; the
     * activity calls notifyAdapterChanged, which by default forwards to refresh.
     */
    public interface Releasable {
        default void notifyAdapterChanged() {
            refresh();
        }

        default void refresh() {
        }
    }

    private final List<Releasable> callbacks = new ArrayList<>();
    private MediaPlayer mediaPlayer;
    /**
     * MediaStore id of the row being played, or -1 while nothing plays.
     */
    private long currentId = -1;

    public void registerCallback(Releasable callback) {
        // Null and duplicate registrations are ignored, so a list registered twice is still told
        // only once per change.
        if (callback != null && !callbacks.contains(callback))
            callbacks.add(callback);
    }

    public long getCurrentId() {
        return currentId;
    }

    private void notifyCallbacks() {
        // Iterates over a copy, so a callback that registers another during the loop does not
        // break the iteration.
        for (Releasable callback : new ArrayList<>(callbacks))
            callback.notifyAdapterChanged();
    }

    private void releasePlayer() {
        if (mediaPlayer != null) {
            try {
                mediaPlayer.stop();
            } catch (IllegalStateException ex) {
                // Not started yet; release below is enough.
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
        // Reset even when no player existed, so the id never outlives the player.
        currentId = -1;
    }

    /**
     * Stops the preview. The lists are only told to redraw when something was playing.
     */
    public void stopPlayback() {
        boolean wasPlaying = mediaPlayer != null || currentId != -1;
        releasePlayer();
        if (wasPlaying)
            notifyCallbacks();
    }

    /**
     * Plays the row the cursor stands on, after stopping the previous one. The row's _ID gives
     * the audio content URI, and becomes the current id until playback ends or fails.
     */
    public void playCursorItem(Cursor cursor, boolean looping) {
        releasePlayer();
        if (cursor == null || cursor.isClosed()) {
            // The lists are still told, because the previous row was stopped above.
            notifyCallbacks();
            return;
        }
        int idx = cursor.getColumnIndex(MediaStore.Audio.Media._ID);
        if (idx < 0) {
            notifyCallbacks();
            return;
        }
        long id = cursor.getLong(idx);
        Uri uri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id);
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(this, uri);
            mediaPlayer.setLooping(looping);
            mediaPlayer.setOnCompletionListener(mp -> onPlaybackFinished(mp));
            // Returning true marks the error as handled, so MediaPlayer does not also call the
            // completion listener.
            mediaPlayer.setOnErrorListener((mp, what, extra) -> {
                onPlaybackFinished(mp);
                return true;
            });
            // prepareAsync returns at once, so start waits for this callback instead of blocking
            // the UI thread on a synchronous prepare.
            mediaPlayer.setOnPreparedListener(mp -> mp.start());
            // Set before preparation ends, so getCurrentId already reports this row while it
            // loads.
            currentId = id;
            mediaPlayer.prepareAsync();
        } catch (Exception ex) {
            // setDataSource and the later calls can throw, for example for a row whose file is
            // gone. The half-built player is released and the id cleared before the message is
            // shown.
            releasePlayer();
            showMessage(R.string.audio_operation_failed);
        }
        // Runs on both success and failure, so the lists learn about both the stopped row and the
        // new one.
        notifyCallbacks();
    }

    /**
     * A player that was already replaced by a newer one is ignored.
     */
    private void onPlaybackFinished(MediaPlayer player) {
        if (player != mediaPlayer)
            return;
        releasePlayer();
        notifyCallbacks();
    }

    public void shareAudio(Uri uri) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("audio/*");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        // Lets the receiving app read the content URI it is sent.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            startActivity(Intent.createChooser(intent, getString(R.string.common_share)));
        } catch (ActivityNotFoundException ex) {
            showMessage(R.string.no_apps_to_handle);
        }
    }

    @Override
    Class<? extends Fragment> getFragmentClass() {
        return AudioListFragment.class;
    }

    @Override
    int getTitleRes() {
        return R.string.choose_audios;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The preview does not go on behind another screen.
        stopPlayback();
    }

    @Override
    protected void onDestroy() {
        // Released without telling the lists, since they are torn down with the activity. Clearing
        // the callbacks drops the references to them.
        releasePlayer();
        callbacks.clear();
        super.onDestroy();
    }
}
