/*
 * Turns the audio cache service's broadcasts into updates of the Podcast17060 list activity it was
 * built with, reading and writing that activity's package-private fields. A status change redraws
 * the list rows. A finished or already cached download of a track in the activity's playlist
 * starts playback through AudioService when the broadcast carries AUTOPLAY. Deleting such a track,
 * or any non-empty cache error, shows a toast. Loading the cache data file named for this playlist
 * starts a CacheRefreshTask and redraws the rows. The activity registers this receiver in onStart
 * and unregisters it in onStop, so it only acts while the activity is started.
 */
package com.stream.murotal.alquran;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.Toast;

public class Podcast17060$AudioCacheServiceReceiver extends BroadcastReceiver
{
   /**
    * Set once at construction; the handled broadcasts act on this activity's playlist, services
    * and list adapter.
    */
   final Podcast17060 activity;

   public Podcast17060$AudioCacheServiceReceiver(Podcast17060 source)
   {
      super();

      activity = source;
   }

   public void onReceive(Context context, Intent intent)
   {
      final Podcast17060 activity = this.activity;
      String action = intent.getAction();

      if ("com.stream.murotal.alquran.AudioCache.broadcast.STATUS_CHANGE".equals(action))
      {
         // Null until bindListAdapter has installed an adapter, for instance while the playlist is
         // still being loaded.
         BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();

         if (adapter != null)
            adapter.notifyDataSetChanged();
      }
      else if ("com.stream.murotal.alquran.AudioCache.broadcast.DOWNLOADED".equals(action) || ("com.stream.murotal.alquran.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)))
      {
         String uri = intent.getStringExtra("com.stream.murotal.alquran.extra.FROM_URI");

         if ((uri != null) && (uri.length() > 0))
         {
            boolean play = false;
            int index = -1;

            if (activity.playlist != null)
               index = activity.playlist.indexOfUri(uri);

            // A URI outside the current playlist, or no playlist at all, leaves index at -1, so
            // the AUTOPLAY extra is not even read.
            if (index != -1)
               play = intent.getBooleanExtra("com.stream.murotal.alquran.extra.AUTOPLAY", false);

            if (play)
            {
               if (activity.audioService != null)
               {
                  // A connected service gets this playlist first, since TRACK_INDEX below is an
                  // index into it.
                  activity.audioService.setPlaylist(activity.playlist);
                  activity.audioService.syncPlaylist();
                  activity.audioService.setUserInitiated(true);
               }

               Intent play_intent = new Intent("com.stream.murotal.alquran.audio.action.PLAY", null, activity,
                     AudioService.class);
               play_intent.putExtra("com.stream.murotal.alquran.extra.TRACK_INDEX", index);
               play_intent.putExtra("com.stream.murotal.alquran.extra.PLAYER_TYPE", 2);

               activity.startService(play_intent);
               // Does nothing when the activity is already bound or a bind is pending.
               activity.bindAudioService();
            }
         }
      }
      else if ("com.stream.murotal.alquran.AudioCache.broadcast.DELETED".equals(action))
      {
         String fromUri = intent.getStringExtra("com.stream.murotal.alquran.extra.FROM_URI");

         if ((fromUri != null) && (fromUri.length() > 0))
         {
            boolean wasInPlaylist = false;

            if (activity.playlist != null)
            {
               int index = activity.playlist.indexOfUri(fromUri);

               if (index != -1)
                  wasInPlaylist = true;
            }

            if (wasInPlaylist)
               Toast.makeText(activity, R.string.downloaded_file_deleted, Toast.LENGTH_LONG).show();
         }
      }
      else if ("com.stream.murotal.alquran.AudioCache.broadcast.LOADED".equals(action))
      {
         String filename = intent.getStringExtra("com.stream.murotal.alquran.extra.FILENAME");

         // Only the cache file named after this activity's playlist starts a refresh; LOADED
         // broadcasts for other files are ignored.
         if ((filename != null) && (filename.equals("Podcast17060_cache.dat")))
         {
            activity.infoTask = new CacheRefreshTask(activity);

            if (activity.infoTask != null)
               activity.infoTask.execute();

            BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
            if (adapter != null)
               adapter.notifyDataSetChanged();
         }
      }
      else if ("com.stream.murotal.alquran.AudioCache.broadcast.CANCELLED".equals(action))
      {
         // No action needed at present.
      }
      else if ("com.stream.murotal.alquran.AudioCache.broadcast.ERROR".equals(action))
      {
         String message = intent.getStringExtra("com.stream.murotal.alquran.extra.ERROR_MESSAGE");

         if ((message != null) && (message.length() > 0))
         {
            Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
         }
      }
   }
}
