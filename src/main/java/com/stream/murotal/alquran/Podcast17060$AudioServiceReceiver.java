/*
 * Mirrors the audio service's broadcasts in the Podcast17060 activity's player views, but only
 * while the service holds a playlist matching the activity's own (isPlayingPlaylist); anything
 * else is dropped before the action is looked at. State changes redraw the list rows, position
 * changes move the seek bar and the elapsed time label, and an error message replaces the track
 * title text.
 */
package com.stream.murotal.alquran;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.TextView;

public class Podcast17060$AudioServiceReceiver extends BroadcastReceiver
{
   final Podcast17060 activity;

   public Podcast17060$AudioServiceReceiver(Podcast17060 source)
   {
      super();

      activity = source;
   }

   public void onReceive(Context context, Intent intent)
   {
      final Podcast17060 activity = this.activity;
      String action = intent.getAction();

      if (activity.isPlayingPlaylist())
      {
         if ("com.stream.murotal.alquran.broadcast.STATE_CHANGED".equals(action))
         {
            String state = intent.getStringExtra("com.stream.murotal.alquran.extra.STATE");
            int playerType = intent.getIntExtra("com.stream.murotal.alquran.extra.PLAYER_TYPE", 0);
            BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();

            if (adapter != null)
               adapter.notifyDataSetChanged();
         }
         else if ("com.stream.murotal.alquran.broadcast.POSITION_CHANGED".equals(action))
         {
            // With no seek bar (onStop clears it) the position update, including the time label,
            // is skipped.
            if (activity.seekBar != null)
            {
               int position = intent.getIntExtra("com.stream.murotal.alquran.extra.SEEK_POSITION", 0);

               activity.seekBar.setProgress(position);

               // The label is looked up once and cached in the activity field.
               if (activity.timeCurrentView == null)
                  activity.timeCurrentView = (TextView) activity.findViewById(R.id.time_current);

               if (activity.timeCurrentView != null)
                  activity.timeCurrentView.setText(TimeFormatter.formatMillis(position));
            }
         }
         else if ("com.stream.murotal.alquran.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
         {
            // Nothing to do.
         }
         else if ("com.stream.murotal.alquran.broadcast.TRACK_CHANGED".equals(action))
         {
            // Nothing to do.
         }
         else if ("com.stream.murotal.alquran.broadcast.ERROR".equals(action))
         {
            String message = intent.getStringExtra("com.stream.murotal.alquran.extra.ERROR_MESSAGE");

            // showTrackTitle also keeps the text in statusText, which survives recreation through
            // the saved instance state.
            if (message != null)
               activity.showTrackTitle(message);
         }
      }
   }
}
