/*
 * Updates the playlist screen from audio service broadcasts, but only while the service holds a
 * playlist that matches the screen's, so events about another list never touch this screen. State
 * changes redraw the list, position changes move the seek bar and the elapsed time text, and
 * errors replace the title text.
 */
package com.stream.murotal.alquran;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.TextView;

public class Podcast17071$AudioServiceReceiver extends BroadcastReceiver 
	{
		final Podcast17071 podcast;
		
		public Podcast17071$AudioServiceReceiver(final Podcast17071 podcast) 
		{
			super();
			this.podcast = podcast;
		}

		@Override
		public void onReceive(Context context, Intent intent) 
		{
			String action = intent.getAction();
	    	// isPlayingPlaylist compares playlists only, so the gate also passes while playback is
	    	// paused or stopped, as long as the lists match.
	    	if (podcast.isPlayingPlaylist()) 
	    	{
    			if ("com.stream.murotal.alquran.broadcast.STATE_CHANGED".equals(action)) 
    			{
    				intent.getStringExtra("com.stream.murotal.alquran.extra.STATE");
    				intent.getIntExtra("com.stream.murotal.alquran.extra.PLAYER_TYPE", 0);
					BaseAdapter adapter = (BaseAdapter) podcast.getListAdapter();
					if (adapter != null) 
					{
						adapter.notifyDataSetChanged();
					}
    			} 
    			else if ("com.stream.murotal.alquran.broadcast.POSITION_CHANGED".equals(action)) 
    			{
    				// onStop clears seekBar, so position updates are dropped until the bar is set
    				// again.
    				if (podcast.seekBar != null) 
    				{
    					int currentPosition = intent.getIntExtra(
    							"com.stream.murotal.alquran.extra.SEEK_POSITION", 0);
    					// The same millisecond value drives the bar and, through
    					// TimeFormatter.formatMillis, the time text.
    					podcast.seekBar.setProgress(currentPosition);
    					String timeText = TimeFormatter.formatMillis(currentPosition);
    					if (podcast.currentTimeView == null) 
    					{
    						podcast.currentTimeView = (TextView) 
    								podcast.findViewById(R.id.time_current);
    					}
    					if (podcast.currentTimeView != null) 
    					{
    						podcast.currentTimeView.setText(timeText);
    					}
    				}
    			} 
    			else if ("com.stream.murotal.alquran.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) 
    			{
    			} 
    			else if ("com.stream.murotal.alquran.broadcast.TRACK_CHANGED".equals(action)) 
    			{
				}
    			else if ("com.stream.murotal.alquran.broadcast.ERROR".equals(action)) 
    			{
    				String stateName = intent.getStringExtra(
    						"com.stream.murotal.alquran.extra.ERROR_MESSAGE");
    				// showTitle also stores the text in statusText, which onSaveInstanceState
    				// keeps across recreation.
    				if (stateName != null) 
    				{
    					// Update the status text.
    					podcast.showTitle(stateName);
    				}
    			}
	    	}
		}
		
	}
