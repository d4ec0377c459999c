/*
 * Mirrors player broadcasts from the audio service into the podcast list activity, but only while
 * the activity's playlist matches the one the service holds. State changes redraw the list rows,
 * position changes move the seek bar and elapsed-time text, and errors replace the status text in
 * the title view.
 */
package com.stream.murotal.alquran;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Podcast17076$AudioServiceReceiver extends BroadcastReceiver {

    /**
     * Activity whose playlist, seek bar and text views the broadcasts update; set once in the
     * constructor.
     */
    final Podcast17076 activity;

    public Podcast17076$AudioServiceReceiver(Podcast17076 outer) {
        super();
        this.activity = outer;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // isPlayingPlaylist is false while no service is bound or no playlist exists, so
        // broadcasts arriving before either is ready are dropped before any field is read.
        if (activity.isPlayingPlaylist()) {
            if ("com.stream.murotal.alquran.broadcast.STATE_CHANGED".equals(action)) {
                String state = intent.getStringExtra("com.stream.murotal.alquran.extra.STATE");
                int playerType = intent.getIntExtra("com.stream.murotal.alquran.extra.PLAYER_TYPE", 0);
                BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.stream.murotal.alquran.broadcast.POSITION_CHANGED".equals(action)) {
                // progressBar may be null, and onStop sets it to null, so position updates are
                // skipped until a bar is assigned.
                if (activity.progressBar != null) {
                    // A missing SEEK_POSITION extra reads as 0, putting the bar and the time text
                    // at the start; the same value feeds both.
                    int seekPosition = intent.getIntExtra("com.stream.murotal.alquran.extra.SEEK_POSITION", 0);
                    activity.progressBar.setProgress(seekPosition);
                    activity.setCurrentTimeText(TimeFormatter.formatMillis(seekPosition));
                }
            } else if ("com.stream.murotal.alquran.broadcast.ERROR".equals(action)) {
                String errorMessage = intent.getStringExtra("com.stream.murotal.alquran.extra.ERROR_MESSAGE");
                // A null message leaves the current status text in place.
                if (errorMessage != null) {
                    activity.setStatusText(errorMessage);
                }
            }
        }
    }
}
