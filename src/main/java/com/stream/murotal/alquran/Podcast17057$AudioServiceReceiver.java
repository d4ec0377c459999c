/*
 * Passes audio service broadcasts on to the list activity's views, but only while
 * isPlayingPlaylist reports that the service is playing this activity's playlist. The check is
 * made again for every broadcast. State changes redraw the list, position updates move the seek
 * bar and set the elapsed time text, and error messages replace the track title.
 */
package com.stream.murotal.alquran;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Podcast17057$AudioServiceReceiver extends BroadcastReceiver {
    final Podcast17057 activity;
    
    public Podcast17057$AudioServiceReceiver(Podcast17057 activity) {
        super();
        this.activity = activity;
    }
    
    @Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
        // This is checked before the action is looked at, so broadcasts about another playlist
        // leave this screen alone. It is false whenever the service is unbound or no playlist is
        // loaded.
        boolean playingPodcast17057 = activity.isPlayingPlaylist();
        if (playingPodcast17057) {
            if ("com.stream.murotal.alquran.broadcast.STATE_CHANGED".equals(action)) {
                // AudioService has sent a new state
                String bufferingState = intent.getStringExtra(
                    "com.stream.murotal.alquran.extra.STATE");
                int playerType = intent.getIntExtra(
                    "com.stream.murotal.alquran.extra.PLAYER_TYPE", 0);
				BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
            } else if ("com.stream.murotal.alquran.broadcast.POSITION_CHANGED".equals(action)) {
                // playback position in track has changed
                if (activity.seekBar != null) {
                    // One position value feeds both the seek bar and TimeFormatter.formatMillis.
                    // Nothing happens when the activity has no seek bar, for example after onStop
                    // has set it to null.
                    int pos = intent.getIntExtra("com.stream.murotal.alquran.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(pos);
                    activity.setCurrentTime(TimeFormatter.formatMillis(pos));
                }
            } else if ("com.stream.murotal.alquran.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
            } else if ("com.stream.murotal.alquran.broadcast.TRACK_CHANGED".equals(action)) {
            } else if ("com.stream.murotal.alquran.broadcast.ERROR".equals(action)) {
                String errorMessage = intent.getStringExtra("com.stream.murotal.alquran.extra.ERROR_MESSAGE");
                if (errorMessage != null) {
					// setTrackTitle also stores the text as statusText, so the error is written to
					// the saved state and shown again after a restart.
					activity.setTrackTitle(errorMessage);
                }
            }
        }
    }
}
