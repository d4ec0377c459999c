/*
 * Mirrors audio service broadcasts in the list activity's player bar and rows, but only while the
 * service plays a playlist matching the activity's own; every broadcast is dropped otherwise.
 */
package com.stream.murotal.alquran;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.TextView;

public class Podcast17058$AudioServiceReceiver extends BroadcastReceiver {
	final Podcast17058 activity;
	
	public Podcast17058$AudioServiceReceiver(Podcast17058 sbActivity) {
		activity = sbActivity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		
		// Checked on each broadcast, since the service may have switched to another list since the
		// last one.
		boolean playingPlaylist = activity.isPlayingPlaylist();
		
		if(playingPlaylist) {
			if("com.stream.murotal.alquran.broadcast.STATE_CHANGED".equals(action)) {
				String state = intent.getStringExtra("com.stream.murotal.alquran.extra.STATE");
				int playerType = intent.getIntExtra("com.stream.murotal.alquran.extra.PLAYER_TYPE", 0);
				
				BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
				if(adapter != null) {
					// A state change redraws the rows so that their play, pause and cache markers
					// follow the player.
					adapter.notifyDataSetChanged();
				}
			} else if("com.stream.murotal.alquran.broadcast.POSITION_CHANGED".equals(action)) {
				// Without a seek bar the position is dropped, time text included; onStop sets the
				// seek bar to null.
				if(activity.seekBar != null) {
					// The extra is a position in milliseconds, 0 when absent.
					int position = intent.getIntExtra("com.stream.murotal.alquran.extra.SEEK_POSITION", 0);
	
					activity.seekBar.setProgress(position);
					
					if(activity.currentTimeView == null) {
						activity.currentTimeView = (TextView) activity.findViewById(R.id.time_current);
					}
					if(activity.currentTimeView != null) {
						activity.currentTimeView.setText(TimeFormatter.formatMillis(position));
					}
				}
			} else if("com.stream.murotal.alquran.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
			} else if("com.stream.murotal.alquran.broadcast.TRACK_CHANGED".equals(action)) {
			} else if("com.stream.murotal.alquran.broadcast.ERROR".equals(action)) {
				String status = intent.getStringExtra("com.stream.murotal.alquran.extra.ERROR_MESSAGE");
				// The error replaces the track title text and is kept in statusText for
				// onSaveInstanceState.
				if(status != null) {
					activity.setStatusText(status);
				}
			}
		}
	}
}
