package com.stream.murotal.alquran;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/**
 * Receives messages from the player when its state, the playback position or
 * the now playing text changes, or when an error occurs.
 */
public class Podcast17078$AudioServiceReceiver extends BroadcastReceiver {

	final Podcast17078 activity;

	public Podcast17078$AudioServiceReceiver(Podcast17078 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// Every broadcast is ignored unless the service is playing this playlist.
		if (this.activity.isPlayingPlaylist()) {
			if ("com.stream.murotal.alquran.broadcast.STATE_CHANGED"
					.equals(action)) {
				intent.getStringExtra("com.stream.murotal.alquran.extra.STATE");
				intent.getIntExtra(
						"com.stream.murotal.alquran.extra.PLAYER_TYPE", 0);
				BaseAdapter adapter = (BaseAdapter) this.activity.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.stream.murotal.alquran.broadcast.POSITION_CHANGED"
					.equals(action)) {
				// seekBar is null after onStop, and then position updates are dropped.
				if (this.activity.seekBar != null) {
					int seekPosition = intent
							.getIntExtra(
									"com.stream.murotal.alquran.extra.SEEK_POSITION",
									0);
					// The same value drives the bar and the formatted current time.
					this.activity.seekBar.setProgress(seekPosition);
					this.activity.setCurrentTime(TimeFormatter.formatMillis(seekPosition));
				}
			} else if ("com.stream.murotal.alquran.broadcast.NOW_PLAYING_TEXT_CHANGED"
					.equals(action)) {
				// the now playing text is not shown in the list
			} else if ("com.stream.murotal.alquran.broadcast.TRACK_CHANGED"
					.equals(action)) {
				// track changes are shown through the state change broadcast
			} else if ("com.stream.murotal.alquran.broadcast.ERROR"
					.equals(action)) {
				String message = intent
						.getStringExtra("com.stream.murotal.alquran.extra.ERROR_MESSAGE");
				if (message != null) {
					// Errors replace the track title text.
					this.activity.setTrackTitle(message);
				}
			}
		}
	}
}
