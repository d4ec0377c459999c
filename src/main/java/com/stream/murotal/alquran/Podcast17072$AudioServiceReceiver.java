/*
 * Mirrors AudioService broadcasts into the list activity, but only while the service's playlist
 * matches the activity's own. STATE_CHANGED redraws the list, POSITION_CHANGED moves the seek bar
 * and time label, and ERROR sets the status text; the other actions have no effect.
 */
package com.stream.murotal.alquran;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Podcast17072$AudioServiceReceiver extends BroadcastReceiver
{

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String s = intent.getAction();
        // Broadcasts that concern another playlist are dropped here, so positions and errors from
        // it never reach this screen.
        if(activity.isPlayingCurrentPlaylist())
        {
            if("com.stream.murotal.alquran.broadcast.STATE_CHANGED".equals(s))
            {
                intent.getStringExtra("com.stream.murotal.alquran.extra.STATE");
                intent.getIntExtra("com.stream.murotal.alquran.extra.PLAYER_TYPE", 0);
                BaseAdapter baseadapter = (BaseAdapter)activity.getListAdapter();
                if(baseadapter != null)
                    baseadapter.notifyDataSetChanged();
            } else
            if("com.stream.murotal.alquran.broadcast.POSITION_CHANGED".equals(s))
            {
                if(activity.seekBar != null)
                {
                    // The same position value drives the seek bar progress and, through
                    // TimeFormatter, the time text; it defaults to 0 when the extra is missing.
                    int i = intent.getIntExtra("com.stream.murotal.alquran.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(i);
                    Podcast17072.setCurrentTime(activity, TimeFormatter.formatMillis(i));
                } else
                {
                }
            } else
            if("com.stream.murotal.alquran.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(s))
            {
            } else
            if(!"com.stream.murotal.alquran.broadcast.TRACK_CHANGED".equals(s)
                    && "com.stream.murotal.alquran.broadcast.ERROR".equals(s))
            {
                String s2 = intent.getStringExtra("com.stream.murotal.alquran.extra.ERROR_MESSAGE");
                // A missing message leaves the status text as it was.
                if(s2 != null)
                    activity.setStatusText(s2);
            }
        }
    }

    final Podcast17072 activity;

    public Podcast17072$AudioServiceReceiver(Podcast17072 podcast)
    {
        super();
        activity = podcast;
    }
}
