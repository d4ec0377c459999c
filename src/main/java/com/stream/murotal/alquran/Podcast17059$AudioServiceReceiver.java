package com.stream.murotal.alquran;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/***************************************************************************
 * This class implements the handlers for broadcast actions received from the {@link AudioService} class as the
 * service state changes.
 **************************************************************************/
public class Podcast17059$AudioServiceReceiver
		extends
			BroadcastReceiver {
	/**
	 * Refers to the activity that registers it in onStart and unregisters it in onStop.
	 */
	final Podcast17059 activity;

	public Podcast17059$AudioServiceReceiver(final Podcast17059 activity) { this.activity = activity; }

	@Override
	public void onReceive(final Context context, final Intent intent) {
		final String action = intent.getAction();
		// Every broadcast is ignored unless the service holds this activity's playlist.
		if (activity.isCurrentPlaylistPlaying()) {
			if ("com.stream.murotal.alquran.broadcast.STATE_CHANGED".equals(action)) { //$NON-NLS-1$
				final String state = intent.getStringExtra("com.stream.murotal.alquran.extra.STATE"); //$NON-NLS-1$
				final int playerType = intent.getIntExtra("com.stream.murotal.alquran.extra.PLAYER_TYPE", 0); //$NON-NLS-1$
				// refresh the list to show the new player state
				BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.stream.murotal.alquran.broadcast.POSITION_CHANGED".equals(action)) { //$NON-NLS-1$
				// seekBar is null after onStop, so position updates are skipped then.
				if (activity.seekBar != null) {
					// update the seek bar and the current track position within the audio stream
					int position = intent.getIntExtra("com.stream.murotal.alquran.extra.SEEK_POSITION", 0); //$NON-NLS-1$
					activity.seekBar.setProgress(position);
					activity.setCurrentTimeText(TimeFormatter.formatMillis(position));
				}
			} else if ("com.stream.murotal.alquran.broadcast.ERROR".equals(action)) { //$NON-NLS-1$
				String error = intent.getStringExtra("com.stream.murotal.alquran.extra.ERROR_MESSAGE"); //$NON-NLS-1$
				if (error != null) {
					activity.setStatusText(error);
				}
			}
		}
	}
}
