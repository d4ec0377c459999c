package com.stream.murotal.alquran;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * Handles the broadcasts from the audio service.
 */
public class Podcast17074$AudioServiceReceiver extends BroadcastReceiver {

    final Podcast17074 activity;
    public Podcast17074$AudioServiceReceiver(Podcast17074 podcast) {
        super();
        activity = podcast;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        // get the action from the intent
        String action = intent.getAction();

        // all audio state changes are ignored if the current
        // audio service is not used by this activity
        if (activity.isCurrentPlaylistPlaying()) {

            // when the player state changes we need to
            // update the display
            if ("com.stream.murotal.alquran.broadcast.STATE_CHANGED".equals(
                    action)) {

                intent.getStringExtra(
                   "com.stream.murotal.alquran.extra.STATE");
                intent.getIntExtra(
                   "com.stream.murotal.alquran.extra.PLAYER_TYPE",
                   0);

                // send a refresh to the list adapter so the current
                // track shows the player state change
                BaseAdapter adapter =
                    (BaseAdapter) activity.getListAdapter();
                if (adapter != null) adapter.notifyDataSetChanged();
            }
            // receive position updates
            else if ("com.stream.murotal.alquran.broadcast.POSITION_CHANGED".equals(
                    action)) {

                // update the progress bar and the labels
                if (activity.seekBar != null) {

                    // set the seek bar's progress position
                    int progress =
                        intent.getIntExtra(
                           "com.stream.murotal.alquran.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(progress);

                    // make sure the current time view is valid
                    if (activity.currentTimeView == null) {
                        // Looked up on the first update after being cleared.
                        activity.currentTimeView =
                            (TextView) activity.findViewById(R.id.time_current);
                    }
                    // only update the text views when we need to
                    if (activity.currentTimeView != null) {
                        activity.currentTimeView.setText(
                            TimeFormatter.formatMillis(progress));
                    }
                }
            }
            else if ("com.stream.murotal.alquran.broadcast.ERROR".equals(action)) {

                final String error = intent.getStringExtra(
                        "com.stream.murotal.alquran.extra.ERROR_MESSAGE");
                // The title shows the error text until the next setTitleText call.
                if (error != null) {
                    activity.setTitleText(error);
                }

            } // end
        }
    }
}
