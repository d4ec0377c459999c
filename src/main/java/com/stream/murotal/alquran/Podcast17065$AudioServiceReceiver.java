/*
 * Mirrors playback-service broadcasts into the activity's list, seek bar and status line. It acts
 * only while isCurrentPlaylistPlaying reports that the service holds a playlist matching the
 * activity's, so events for another playlist leave this screen untouched. State changes redraw the
 * whole list, position updates move the seek bar and the elapsed-time label, and errors replace
 * the status text.
 */
package com.stream.murotal.alquran;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.TextView;

public class Podcast17065$AudioServiceReceiver extends BroadcastReceiver {
    final Podcast17065 activity;

    public Podcast17065$AudioServiceReceiver(Podcast17065 a) {
        activity = a;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if (activity.isCurrentPlaylistPlaying()) {
            if ("com.stream.murotal.alquran.broadcast.STATE_CHANGED".equals(action)) {
                intent.getStringExtra("com.stream.murotal.alquran.extra.STATE");
                intent.getIntExtra("com.stream.murotal.alquran.extra.PLAYER_TYPE", 0);

                BaseAdapter a = (BaseAdapter) activity.getListAdapter();
                if (a != null) {
                    a.notifyDataSetChanged();
                }

            } else if ("com.stream.murotal.alquran.broadcast.POSITION_CHANGED".equals(action)) {
                if (activity.seekBar != null) {
                    // The position is in milliseconds, as TimeFormatter.formatMillis reads it
                    // below; 0 is used when the extra is missing.
                    int pos = intent.getIntExtra("com.stream.murotal.alquran.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(pos);
                    // The label is looked up once and cached on the activity; a layout without
                    // R.id.time_current leaves it null, and only the seek bar moves.
                    if (activity.currentTimeView == null) {
                        activity.currentTimeView = (TextView)activity.findViewById(R.id.time_current);
                    }
                    if (activity.currentTimeView != null) {
                        activity.currentTimeView.setText(TimeFormatter.formatMillis(pos));
                    }
                }
            } else if ("com.stream.murotal.alquran.broadcast.ERROR".equals(action)) {
                String errorMessage = intent.getStringExtra(
                    "com.stream.murotal.alquran.extra.ERROR_MESSAGE");
                if (errorMessage != null) {
                    // showStatusText also stores the text on the activity, so onSaveInstanceState
                    // can restore it after the activity is recreated.
                    activity.showStatusText(errorMessage);
                }
            }
        }
    }
}
