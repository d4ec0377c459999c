/*
 * Updates the list activity from player-service broadcasts, but only while the player is running
 * this activity's own playlist, which isPlayingThisList checks on every receive. State changes
 * redraw the rows, position updates move the seek bar and time label, and error text replaces the
 * track title line.
 */
package com.stream.murotal.alquran;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Podcast17063$AudioServiceReceiver extends BroadcastReceiver {

	final Podcast17063 activity;
	
	public Podcast17063$AudioServiceReceiver(Podcast17063 podcast17063) {
		this.activity = podcast17063;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		
		String action = intent.getAction();

		// Broadcasts about another playlist are dropped, so this screen never shows that list's
		// progress.
		if (this.activity.isPlayingThisList()) {
			if ("com.stream.murotal.alquran.broadcast.STATE_CHANGED".equals(action)) {
				intent.getStringExtra("com.stream.murotal.alquran.extra.STATE");
				intent.getIntExtra("com.stream.murotal.alquran.extra.PLAYER_TYPE", 0);
				
				BaseAdapter baseadapter = (BaseAdapter)this.activity.getListAdapter();
				
				if (baseadapter != null) {
					baseadapter.notifyDataSetChanged();
				}
			
			} else if ("com.stream.murotal.alquran.broadcast.POSITION_CHANGED".equals(action)) {

				// seekBar may be null, and onStop sets it to null; position updates are then not
				// shown.
				if (this.activity.seekBar != null) {
					// A missing extra reads as 0, which puts the bar and the time label back at
					// the start.
					int i = intent.getIntExtra("com.stream.murotal.alquran.extra.SEEK_POSITION", 0);

					this.activity.seekBar.setProgress(i);

					this.activity.setCurrentTimeText(Podcast17063.formatTime(i));
				} 

			} else if ("com.stream.murotal.alquran.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action));
			else if ("com.stream.murotal.alquran.broadcast.TRACK_CHANGED".equals(action));
			else if ("com.stream.murotal.alquran.broadcast.ERROR".equals(action)) {
				 String s4 = intent.getStringExtra("com.stream.murotal.alquran.extra.ERROR_MESSAGE");
				 
				 if (s4 != null) {
					 // showTrackTitle also keeps the text in statusText, so the error survives an
					 // instance-state save.
					 this.activity.showTrackTitle(s4);
				 }
			}
		}
	}

}
