/*
 * Mirrors playback broadcasts from the audio service onto the list, seek bar, elapsed time and
 * status line. This happens only while isPlayingPlaylist says the service holds a playlist
 * matching the shown one; broadcasts about any other playlist are dropped, errors included.
 */
package com.stream.murotal.alquran;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Podcast17070$AudioServiceReceiver extends BroadcastReceiver
{
	
	final Podcast17070	activity;

	public Podcast17070$AudioServiceReceiver(Podcast17070 activity)
	{
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
	    String action = intent.getAction();

	    if (activity.isPlayingPlaylist())
	    {
		    if ("com.stream.murotal.alquran.broadcast.STATE_CHANGED".equals(action))
		    {
		        String state = intent.getStringExtra("com.stream.murotal.alquran.extra.STATE");
		        int playerType = intent.getIntExtra("com.stream.murotal.alquran.extra.PLAYER_TYPE", 0);
		        
		        BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
		        if (adapter != null)
		        {
		            adapter.notifyDataSetChanged();
		        }
		    }
		    else if ("com.stream.murotal.alquran.broadcast.POSITION_CHANGED".equals(action))
		    {
		    	// seekBar is set to null in onStop, so position updates are skipped whenever it is
		    	// null.
		    	if (activity.seekBar != null)
			    {
			        int seekPosition = intent.getIntExtra("com.stream.murotal.alquran.extra.SEEK_POSITION", 0);
			
			        activity.seekBar.setProgress(seekPosition);
				    // The same integer sets the seek bar progress and is formatted for the elapsed
				    // time label.
				    String timeDisplay = TimeFormatter.formatMillis(seekPosition);
				    activity.setCurrentTime(timeDisplay);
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
		        String errorMessage = intent.getStringExtra("com.stream.murotal.alquran.extra.ERROR_MESSAGE");
		        // A null message keeps the old status, while an empty one clears it.
		        if (errorMessage != null)
		        {
		        	activity.setStatusText(errorMessage);
		        }
		    }
		}
	}
}
