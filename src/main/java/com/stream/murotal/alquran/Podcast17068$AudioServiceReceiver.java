/*
 * Updates the list screen from audio service broadcasts, but only while isPlayingPlaylist reports
 * that the service plays this screen's playlist, so events about another playlist leave the screen
 * untouched. State changes redraw the list rows, position changes move the seek bar and the
 * elapsed time text, and errors replace the status line.
 */
package com.stream.murotal.alquran;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/** Monitors Audio Service broadcasts */
public class Podcast17068$AudioServiceReceiver extends BroadcastReceiver {
    final Podcast17068 activity;

    public Podcast17068$AudioServiceReceiver(final Podcast17068 activity) {
        this.activity = activity;
    }


    @Override
    public void onReceive(final Context context, final Intent intent) {
        final String action = intent.getAction();

        // This gate is re-checked on every broadcast, so switching the service to another playlist
        // silences the screen at once.
        if (activity.isPlayingPlaylist()) {
            if ("com.stream.murotal.alquran.broadcast.STATE_CHANGED".equals(action)) {
                /**
                 * Get state name and player type
                 */
                final String stateName =
                        intent.getStringExtra("com.stream.murotal.alquran.extra.STATE");
                final int playerType =
                        intent.getIntExtra("com.stream.murotal.alquran.extra.PLAYER_TYPE", 0);
                /**
                 * Update the list state.
                 */
                final BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();

                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.stream.murotal.alquran.broadcast.POSITION_CHANGED".equals(action)) {
                /** Update the seek bar and the current time */
                if (activity.seekBar != null) {
                    // SEEK_POSITION falls back to 0 when absent; the same integer becomes the seek
                    // bar progress and, through TimeFormatter.formatMillis, the time text.
                    final int progress =
                            intent.getIntExtra("com.stream.murotal.alquran.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(progress);

                    activity.setTimeText(TimeFormatter.formatMillis(progress));
                }
            } else if ("com.stream.murotal.alquran.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
            } else if ("com.stream.murotal.alquran.broadcast.TRACK_CHANGED".equals(action)) {
            } else if ("com.stream.murotal.alquran.broadcast.ERROR".equals(action)) {
                final String error = intent.getStringExtra("com.stream.murotal.alquran.extra.ERROR_MESSAGE");

                // A null message is ignored, while an empty one blanks the status line.
                if (error != null) {
                    activity.setStatusText(error);
                }
            }
        }
    }
}
