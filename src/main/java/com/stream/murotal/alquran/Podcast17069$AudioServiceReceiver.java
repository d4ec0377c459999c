/*
 * Keeps the list screen's playback display in step with AudioService broadcasts while the service
 * plays this activity's playlist, and drops every broadcast otherwise. State changes redraw the
 * rows, position updates move the seek bar and the elapsed-time text together, and errors replace
 * the status text. Podcast17069 registers it in onStart and unregisters it in onStop.
 */
package com.stream.murotal.alquran;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.TextView;

public class Podcast17069$AudioServiceReceiver extends BroadcastReceiver
{
    final Podcast17069 podcast;

    public Podcast17069$AudioServiceReceiver(Podcast17069 p)
    {
        super();
        this.podcast = p;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        // isPlayingPlaylist needs a bound service whose playlist matches this screen's, so a
        // service playing another list leaves this screen untouched.
        if (this.podcast.isPlayingPlaylist()) {
            if ("com.stream.murotal.alquran.broadcast.STATE_CHANGED".equals(action)) {
                intent.getStringExtra("com.stream.murotal.alquran.extra.STATE");
                intent.getIntExtra("com.stream.murotal.alquran.extra.PLAYER_TYPE", 0);

                // notify the system that the playlist might need to be redrawn
                BaseAdapter adapter = (BaseAdapter)this.podcast.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
            else if ("com.stream.murotal.alquran.broadcast.POSITION_CHANGED".equals(action)) {
                // adjust the seek and time displays
                if (this.podcast.seekBar != null) {
                    // One millisecond position feeds both the seek bar and the text; when the
                    // activity holds no seek bar nothing is updated.
                    int seekPosition = intent.getIntExtra("com.stream.murotal.alquran.extra.SEEK_POSITION", 0);
                    
                    this.podcast.seekBar.setProgress(seekPosition);
                    
                    // Looked up on first use and kept in the activity's field, which onStop leaves
                    // set.
                    if (this.podcast.timeCurrentView == null) {
                        this.podcast.timeCurrentView = (TextView)this.podcast.findViewById(R.id.time_current);
                    }
                    if (this.podcast.timeCurrentView != null) {
                        this.podcast.timeCurrentView.setText(TimeFormatter.formatMillis(seekPosition));
                    }
                }
            }
            else if ("com.stream.murotal.alquran.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                // nothing to update
            }
            else if ("com.stream.murotal.alquran.broadcast.TRACK_CHANGED".equals(action)) {
                // nothing to update
            }
            else if ("com.stream.murotal.alquran.broadcast.ERROR".equals(action)) {
                String errorString = intent.getStringExtra("com.stream.murotal.alquran.extra.ERROR_MESSAGE");
                // A null message keeps the current status text; an empty one clears it.
                if (errorString != null) {
                    this.podcast.setStatusText(errorString);
                }
            }
        }
    }
};
