/*
 * Forwards playback service broadcasts to the list screen, but only while the screen's playlist
 * matches the one the service holds; otherwise every broadcast is dropped. State changes refresh
 * the list rows, position changes move the seek bar and the elapsed time text, and error messages
 * replace the status text.
 */
package com.stream.murotal.alquran;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.TextView;

public class Podcast17067$AudioServiceReceiver extends BroadcastReceiver {
	final Podcast17067 activity;

	public Podcast17067$AudioServiceReceiver(Podcast17067 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent broadcastIntent) {
		String action = broadcastIntent.getAction();
		if (activity.isPlaylistPlaying()) {
			if ("com.stream.murotal.alquran.broadcast.STATE_CHANGED"
					.equals(action)) {
				broadcastIntent
						.getStringExtra("com.stream.murotal.alquran.extra.STATE");
				broadcastIntent.getIntExtra(
						"com.stream.murotal.alquran.extra.PLAYER_TYPE", 0);
				BaseAdapter listAdapter = (BaseAdapter) activity.getListAdapter();
				if (listAdapter != null) {
					listAdapter.notifyDataSetChanged();
				}
			} else if ("com.stream.murotal.alquran.broadcast.POSITION_CHANGED"
					.equals(action)) {
				// Position updates are dropped while progressBar is null, as it is after onStop.
				if (activity.progressBar != null) {
					int seekPosition = broadcastIntent.getIntExtra(
							"com.stream.murotal.alquran.extra.SEEK_POSITION", 0);
					activity.progressBar.setProgress(seekPosition);
					// The elapsed time view is looked up once and cached in the activity field for
					// later updates.
					if (activity.currentTimeView == null)
						activity.currentTimeView = (TextView) activity
								.findViewById(R.id.time_current);
					if (activity.currentTimeView != null)
						activity.currentTimeView.setText(TimeFormatter
								.formatMillis(seekPosition));
				}
			} else if ("com.stream.murotal.alquran.broadcast.NOW_PLAYING_TEXT_CHANGED"
					.equals(action)) {
			} else if ("com.stream.murotal.alquran.broadcast.TRACK_CHANGED"
					.equals(action)) {
			} else if ("com.stream.murotal.alquran.broadcast.ERROR"
					.equals(action)) {
				String message = broadcastIntent
						.getStringExtra("com.stream.murotal.alquran.extra.ERROR_MESSAGE");
				if (message != null) {
					activity.setStatusText(message);
				}
			}
		}
	}
}
