/*
 * Updates the Podcast17061 list screen from audio service broadcasts, but only while the service
 * plays this activity's playlist, which isPlayingPlaylist checks. A state change redraws the list
 * rows, a position change moves the seek bar and the time label, and an error replaces the status
 * text.
 */
package com.stream.murotal.alquran;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Podcast17061$AudioServiceReceiver extends BroadcastReceiver
{
    final Podcast17061 activity;
	
	public Podcast17061$AudioServiceReceiver(Podcast17061 podcast)
    {
        super();
        activity = podcast;
    }
	
    @Override
	public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();

        // Broadcasts that arrive before the service is bound, or while it holds another playlist,
        // are dropped entirely.
        if (activity.isPlayingPlaylist())
        {
            if ("com.stream.murotal.alquran.broadcast.STATE_CHANGED".equals(action))
            {
                String newState = intent.getStringExtra("com.stream.murotal.alquran.extra.STATE");
                int playerType = intent.getIntExtra("com.stream.murotal.alquran.extra.PLAYER_TYPE", 0);

                BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
                
                if (adapter != null)
                {
                    adapter.notifyDataSetChanged();
                }
            }
            else if ("com.stream.murotal.alquran.broadcast.POSITION_CHANGED".equals(action))
            {
                // Let's show the current position here too.
                if (activity.seekBar != null)
                {
                    // One millisecond value drives both the seek bar progress and the formatted
                    // time label, so the bar's range must be in the same unit.
                    int position = intent.getIntExtra("com.stream.murotal.alquran.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(position);

                    activity.setCurrentTimeText(TimeFormatter.formatMillis(position));
                }
            }
            else if ("com.stream.murotal.alquran.broadcast.ERROR".equals(action))
            {
                String errorMessage = intent.getStringExtra("com.stream.murotal.alquran.extra.ERROR_MESSAGE");
                if (errorMessage != null) activity.setStatusText(errorMessage);
            }
        }
    }
}
