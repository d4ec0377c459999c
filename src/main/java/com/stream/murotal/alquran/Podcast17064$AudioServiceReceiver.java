/*
 * Mirrors player-service broadcasts on the list screen, but only while the service holds this
 * screen's playlist, which isPlayingPlaylist checks on every broadcast. State changes refresh the
 * list rows. Position changes move the seek bar and the current-time label. Errors become the
 * status text in the title view. Broadcasts arriving while another playlist is playing change
 * nothing.
 */
package com.stream.murotal.alquran;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.TextView;

public class Podcast17064$AudioServiceReceiver extends BroadcastReceiver {
	
	/**
	 * Activity whose seek bar, labels and adapter are updated; set once in the constructor.
	 */
	final Podcast17064 podcast;

	public Podcast17064$AudioServiceReceiver(Podcast17064 podcast) {
		super();
		this.podcast = podcast;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		if (podcast.isPlayingPlaylist()) {// If player is currently active
			if ("com.stream.murotal.alquran.broadcast.STATE_CHANGED".equals(action)) {
				intent.getStringExtra("com.stream.murotal.alquran.extra.STATE");
				intent.getIntExtra("com.stream.murotal.alquran.extra.PLAYER_TYPE", 0);

				BaseAdapter adapter = (BaseAdapter)podcast.getListAdapter();
				if (adapter != null) {
					// Redraws the rows so each row's play-state display follows the new player
					// state.
					adapter.notifyDataSetChanged();
				}
			} else if ("com.stream.murotal.alquran.broadcast.POSITION_CHANGED".equals(action)) {
				// Position updates are dropped while seekBar is null, for example after onStop has
				// cleared it.
				if (podcast.seekBar != null) {
					// The position in milliseconds feeds both the bar progress and the label;
					// 65000, for example, sets progress 65000 and shows TimeFormatter's text for
					// 65 seconds.
					int time = intent.getIntExtra("com.stream.murotal.alquran.extra.SEEK_POSITION", 0);
					podcast.seekBar.setProgress(time);
					String timeText = TimeFormatter.formatMillis(time);
					// The label view is looked up lazily and cached on the activity, so later
					// updates skip findViewById.
					if (podcast.currentTimeView == null) {
						podcast.currentTimeView = (TextView)podcast.findViewById(R.id.time_current);
					}
					if (podcast.currentTimeView != null) {
						podcast.currentTimeView.setText(timeText);
					}
				}
			} else if ("com.stream.murotal.alquran.broadcast.ERROR".equals(action)) {
				String error = intent.getStringExtra("com.stream.murotal.alquran.extra.ERROR_MESSAGE");
				if (error != null) {
					// setStatusText also stores the text in the activity, so onSaveInstanceState
					// keeps it across recreation.
					podcast.setStatusText(error);
				}						
			}
		}
	}

}
