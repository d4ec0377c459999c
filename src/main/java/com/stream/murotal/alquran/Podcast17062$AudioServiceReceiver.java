/*
 * Updates the activity's player widgets from audio service broadcasts, but only while the service
 * holds a playlist matching the activity's playlist, so events for another list are dropped. A
 * state change redraws the list rows, a position change moves the seek bar and the current-time
 * label, and an error message replaces the track title through setStatusText.
 */
package com.stream.murotal.alquran;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.TextView;

// Handles the audio service broadcasts.
public class Podcast17062$AudioServiceReceiver extends BroadcastReceiver {
	final Podcast17062 podcast;
	
	public Podcast17062$AudioServiceReceiver(
		Podcast17062 podcast) {
		this.podcast = podcast;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (this.podcast.isPlayingThisPlaylist()) {
			if ("com.stream.murotal.alquran.broadcast.STATE_CHANGED".equals(action)) {
				String state = intent.getStringExtra("com.stream.murotal.alquran.extra.STATE");
				int playerType = intent.getIntExtra("com.stream.murotal.alquran.extra.PLAYER_TYPE", 0);
				BaseAdapter adapter = (BaseAdapter)this.podcast.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
			else if ("com.stream.murotal.alquran.broadcast.POSITION_CHANGED".equals(action)) {
				// The seek bar is null after onStop clears it, so position updates are skipped
				// until it is set again; the time view is looked up once and cached on the
				// activity.
				if (this.podcast.seekBar != null) {
					int seekPosition = intent.getIntExtra("com.stream.murotal.alquran.extra.SEEK_POSITION", 0);
					this.podcast.seekBar.setProgress(seekPosition);
					if (this.podcast.currentTimeView == null) {
						this.podcast.currentTimeView = (TextView)this.podcast.findViewById(R.id.time_current);
					}
					if (this.podcast.currentTimeView != null) {
						this.podcast.currentTimeView.setText(TimeFormatter.formatMillis(seekPosition));
					}
				}
			}
			else if ("com.stream.murotal.alquran.broadcast.ERROR".equals(action)) {
				String errorMessage =
					intent.getStringExtra("com.stream.murotal.alquran.extra.ERROR_MESSAGE");
				if (errorMessage != null) {
					this.podcast.setStatusText(errorMessage);
				}
			}
		}
	}
}
