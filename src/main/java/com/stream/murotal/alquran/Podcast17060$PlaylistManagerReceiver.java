/*
 * Installs the playlist that Podcast17060_PlaylistManager loaded or expanded into the Podcast17060
 * activity and keeps the audio service in step with it. For PLAYLIST_LOADED and PLAYLIST_EXPANDED
 * it takes the manager's current playlist and sets repeat off and the activity's shuffle mode.
 * When the service holds a matching playlist, it then carries over the service's current track and
 * repeat mode and hands the new playlist to the service. Finally it rebinds the list adapter and
 * rebuilds the options menu. PLAYLIST_NOT_LOADED falls back to an expansion, and an
 * ERROR_EXPANDING status hides the refresh progress.
 */
package com.stream.murotal.alquran;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast17060$PlaylistManagerReceiver extends BroadcastReceiver
{
   final Podcast17060 activity;

   public Podcast17060$PlaylistManagerReceiver(Podcast17060 source)
   {
      super();

      activity = source;
   }

   public void onReceive(Context context, Intent intent)
   {
      final Podcast17060 activity = this.activity;
      String action = intent.getAction();

      if ("com.stream.murotal.alquran.Podcast17060.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
      {
         // Computed before activity.playlist is replaced, so it compares the service's playlist
         // with the old one: true when the service is connected and holds either no playlist or a
         // matching one.
         boolean playerConnected = (activity.audioService != null)
               && ((activity.audioService.getPlaylist() == null) || (activity.audioService.getPlaylist()
                     .matches(activity.playlist)));
         RepeatMode repeatMode = RepeatMode.OFF;
         // Read while the old playlist is still in place, so its shuffle choice carries over to
         // the new one.
         ShuffleMode shuffleMode = activity.getShuffleMode();
         Playlist newPlaylist = Podcast17060_PlaylistManager.getCurrentPlaylist();

         if (newPlaylist != null)
         {
            activity.playlist = newPlaylist;
            activity.playlist.setRepeatMode(repeatMode);
            activity.playlist.setShuffleMode(shuffleMode);

            if ((activity.audioService != null) && (activity.playlist != null))
            {
               Playlist mergePlaylist = activity.audioService.getPlaylist();
               // The service keeps its own playlist unless the new one can take over from it.
               boolean canMerge = true;

               // A service without a playlist simply takes the new one, and repeat mode stays off.
               if (mergePlaylist != null)
               {
                  // When the service already holds this same object there is no index to carry
                  // over; only the repeat mode is copied.
                  if (mergePlaylist != activity.playlist)
                  {
                     canMerge = mergePlaylist.matches(activity.playlist);

                     if (canMerge)
                     {
                        // Trace: with the service at index 3 and its current item the same as item
                        // 3, the index stays 3. Otherwise its current item is searched in the new
                        // playlist by identity, then by URI, or the index becomes -1 when the
                        // service has no current item.
                        int index = mergePlaylist.getCurrentIndex();

                        if ((index == -1)
                              || (!activity.audioService.getCurrentItem().isSameAs(
                                    mergePlaylist.getItem(index))))
                        {
                           AudioItem currentItem = activity.audioService.getCurrentItem();

                           if (currentItem != null)
                           {
                              index = activity.playlist.indexOf(currentItem);

                              if (index == -1)
                                 index = activity.playlist.indexOfUri(currentItem.getUri());
                           }
                           else
                           {
                              index = -1;
                           }
                        }

                        // An index not valid for the new playlist, such as -1, leaves its current
                        // index as built.
                        if (activity.playlist.isValidIndex(index))
                           activity.playlist.setCurrentIndex(index);
                     }
                  }

                  if (canMerge)
                     activity.playlist.setRepeatMode(activity.audioService.getRepeatMode());
               }

               if (canMerge)
               {
                  activity.audioService.setPlaylist(activity.playlist);
                  activity.audioService.syncPlaylist();
               }
            }

            activity.bindListAdapter(activity.getListView());
            // Writes the loaded playlist back through the manager's SAVE action.
            activity.savePlaylist();

            // Hands the playlist over again when the service held no playlist or a matching one
            // before the reload.
            if (playerConnected)
            {
               activity.audioService.setPlaylist(activity.playlist);
               activity.audioService.syncPlaylist();
            }

            // The menu, including its share intent, is built again for the new playlist.
            activity.invalidateOptionsMenu();
         }
      }
      else if ("com.stream.murotal.alquran.Podcast17060.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
      {
         // No stored playlist could be used, so the tracks are rebuilt from the resource arrays;
         // expandPlaylist also shows the refresh progress.
         activity.expandPlaylist();
      }
      else if ("com.stream.murotal.alquran.Podcast17060.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
      {
         boolean playerConnected = (activity.audioService != null)
               && ((activity.audioService.getPlaylist() == null) || (activity.audioService.getPlaylist()
                     .matches(activity.playlist)));
         RepeatMode repeatMode = RepeatMode.OFF;
         ShuffleMode shuffleMode = activity.getShuffleMode();

         // Same steps as PLAYLIST_LOADED except the save, which the EXPAND request already asks
         // the manager to do.
         Playlist mPlaylist = Podcast17060_PlaylistManager.getCurrentPlaylist();

         if (mPlaylist != null)
         {
            activity.playlist = mPlaylist;
            activity.playlist.setRepeatMode(repeatMode);
            activity.playlist.setShuffleMode(shuffleMode);

            if ((activity.audioService != null) && (activity.playlist != null))
            {
               Playlist mergePlaylist = activity.audioService.getPlaylist();
               // The service keeps its own playlist unless the new one can take over from it.
               boolean canMerge = true;

               if (mergePlaylist != null)
               {
                  if (mergePlaylist != activity.playlist)
                  {
                     canMerge = mergePlaylist.matches(activity.playlist);

                     if (canMerge)
                     {
                        int index = mergePlaylist.getCurrentIndex();

                        if ((index == -1)
                              || (!activity.audioService.getCurrentItem().isSameAs(
                                    mergePlaylist.getItem(index))))
                        {
                           AudioItem currentItem = activity.audioService.getCurrentItem();

                           if (currentItem != null)
                           {
                              index = activity.playlist.indexOf(currentItem);

                              if (index == -1)
                                 index = activity.playlist.indexOfUri(currentItem.getUri());
                           }
                           else
                           {
                              index = -1;
                           }
                        }

                        if (activity.playlist.isValidIndex(index))
                           activity.playlist.setCurrentIndex(index);
                     }
                  }

                  if (canMerge)
                     activity.playlist.setRepeatMode(activity.audioService.getRepeatMode());
               }

               if (canMerge)
               {
                  activity.audioService.setPlaylist(activity.playlist);
                  activity.audioService.syncPlaylist();
               }
            }

            activity.bindListAdapter(activity.getListView());

            if (playerConnected)
            {
               activity.audioService.setPlaylist(activity.playlist);
               activity.audioService.syncPlaylist();
            }

            activity.invalidateOptionsMenu();
         }

         // Hidden even when the manager returned no playlist, so the spinner stops with the
         // expansion either way.
         activity.hideRefreshProgress();
      }
      else if ("com.stream.murotal.alquran.Podcast17060.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
      {

      }
      else if ("com.stream.murotal.alquran.Podcast17060.PlaylistManager.broadcast.ERROR".equals(action))
      {
         String text = intent.getStringExtra("com.stream.murotal.alquran.PlaylistManager.extra.STATUS");

         if (text != null)
         {
            // valueOf throws IllegalArgumentException for text that names no PlaylistStatus
            // constant.
            PlaylistStatus status = PlaylistStatus.valueOf(text);

            switch (status)
            {
               // Only a failed expansion needs handling here: it ends the progress that
               // expandPlaylist started.
               case ERROR_EXPANDING:
               {
                  activity.hideRefreshProgress();
                  break;
               }

               default:
               {
                  break;
               }
            }
         }
      }
   }
}
