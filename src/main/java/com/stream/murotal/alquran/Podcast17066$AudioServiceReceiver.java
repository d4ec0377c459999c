/*
 * Updates the list activity's playback widgets from audio service broadcasts, but only while the
 * service's playlist matches the activity's own, as isCurrentPlaylistPlaying checks. State changes
 * redraw the list rows, position changes move the seek bar and the elapsed time label, and errors
 * put their message into the status line. The activity nulls seekBar in onStop, so position
 * updates are dropped whenever it is absent.
 */
package com.stream.murotal.alquran;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Podcast17066$AudioServiceReceiver extends BroadcastReceiver {

		final Podcast17066 activity;

		public Podcast17066$AudioServiceReceiver(Podcast17066 activity) {
			super();
			this.activity = activity;
		}

		@Override
		public void onReceive(final Context context,
				final Intent intent) {
			final String action = intent.getAction();
			// Only react while the service plays our playlist.
			if (activity.isCurrentPlaylistPlaying()) {
				if ("com.stream.murotal.alquran.broadcast.STATE_CHANGED"
						.equals(action)) {
					intent.getStringExtra("com.stream.murotal.alquran.extra.STATE");
					intent.getIntExtra("com.stream.murotal.alquran.extra.PLAYER_TYPE", 0);
					final BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else if ("com.stream.murotal.alquran.broadcast.POSITION_CHANGED".equals(action)) {
					if (activity.seekBar != null) {
						final int seekPosition = intent.getIntExtra("com.stream.murotal.alquran.extra.SEEK_POSITION", 0);
						// The same millisecond value sets the bar's progress and, formatted by
						// TimeFormatter.formatMillis, the elapsed time text.
						activity.seekBar.setProgress(seekPosition);
						activity.setCurrentTime(TimeFormatter.formatMillis(seekPosition));
					}
				} else if ("com.stream.murotal.alquran.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
					// Nothing to update here.
				} else if (!"com.stream.murotal.alquran.broadcast.TRACK_CHANGED".equals(action)
						&& "com.stream.murotal.alquran.broadcast.ERROR".equals(action)) {
					final String status = intent
							.getStringExtra("com.stream.murotal.alquran.extra.ERROR_MESSAGE");
					if (status != null) {
						// A null message leaves the previous status text in place.
						activity.setStatusText(status);
					}
				}
			}
		}
		
	}
