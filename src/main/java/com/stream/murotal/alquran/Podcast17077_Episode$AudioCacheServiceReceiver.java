/*
 * Turns broadcasts from the audio cache service into updates on the Podcast17077_Episode screen.
 * onReceive dispatches on the intent action. Apart from LOADED, which checks the cache file name,
 * each branch reads a FROM_URI or FILE extra and acts only when it equals the activity's
 * getCurrentUri, so events for other episodes are dropped. It reads and writes the activity's
 * package-visible fields (downloadProgress, audioCache, audioService, playlist, handler) directly
 * and calls its update methods, relying on onReceive running on the main thread. The activity
 * creates and registers it in onStart and unregisters it in onStop.
 */
package com.stream.murotal.alquran;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

public class Podcast17077_Episode$AudioCacheServiceReceiver extends BroadcastReceiver { 
   /**
    * The screen whose views and fields every branch updates; the receiver keeps no state of its
    * own.
    */
   final Podcast17077_Episode episode; 
   public Podcast17077_Episode$AudioCacheServiceReceiver (Podcast17077_Episode activity) { 
      this.episode = activity; 
   }       
   @Override 
   public void onReceive(Context context, Intent intent) { 
      String action = intent.getAction();
      // The name is the one onStop saves the cache under, so only a reload of this podcast's cache
      // refreshes the menu.
      if ("com.stream.murotal.alquran.AudioCache.broadcast.LOADED".equals(action)) {
         String file = intent.getStringExtra("com.stream.murotal.alquran.extra.FILENAME");
         if (file != null && file.equals("Podcast17077_cache.dat")) {

            // update our menu items
            episode.updateMenuItems();

         }
      } else if ("com.stream.murotal.alquran.AudioCache.broadcast.DOWNLOADING".equals(action)) {
         String fromUri = intent.getStringExtra("com.stream.murotal.alquran.extra.FROM_URI");
         // A null or empty URI can never match the shown episode, so it is skipped before
         // comparing.
         if (fromUri != null && fromUri.length() > 0) {
            // only update the UI for the URI it is currently viewing
            boolean isCurrentFile = fromUri.equals(episode.getCurrentUri());
            if (isCurrentFile) {

               // update our menu items
               episode.updateMenuItems();

            }
         }
      } else if ("com.stream.murotal.alquran.AudioCache.broadcast.DOWNLOADED".equals(action) || "com.stream.murotal.alquran.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
         String fromUri = intent.getStringExtra("com.stream.murotal.alquran.extra.FROM_URI");
         if (fromUri != null && fromUri.length() > 0) {
            // only update the UI for the URI it is currently viewing
            boolean isCurrentFile = fromUri.equals(episode.getCurrentUri());
            if (isCurrentFile) {
               // hide the download progress bar
               if (episode.downloadProgress == null) {
                  episode.downloadProgress = (ProgressBar) episode.findViewById(R.id.download_progress);
               }
               if (episode.downloadProgress != null) {
                  episode.downloadProgress.setVisibility(View.GONE);
               }
               // update our menu items
               episode.updateMenuItems();
               // The flag defaults to false, so only requests that set it, such as
               // download-and-play from the context menu, start playback here.
               boolean autoPlay = intent.getBooleanExtra("com.stream.murotal.alquran.extra.AUTOPLAY", false);
               if (autoPlay) {
                  Intent playIntent = new Intent("com.stream.murotal.alquran.audio.action.PLAY", null, episode.getApplicationContext(), AudioService.class);
                  
                  // The status shows PLAYING before the service reports anything;
                  // AudioServiceReceiver later overwrites it from the real player state.
                  episode.updateStatusText(CacheState.PLAYING);
              
                  if (fromUri != null && episode.audioCache != null && episode.playlist != null) {
                     // -1 stands for no bound service. With a position the state is stored
                     // together with it through putObjectWithFlag, otherwise only the state is
                     // stored.
                     int seekPos = episode.audioService != null ? episode.audioService.getPosition() : -1;
                     if (seekPos != -1) {
                        episode.audioCache.putObjectWithFlag(fromUri, seekPos, CacheState.PLAYING);
                     } else {
                        episode.audioCache.putObject(fromUri, CacheState.PLAYING);
                     }
                  }
                  
                  // The shown index and player type 2 are sent; AudioServiceReceiver only applies
                  // state changes tagged with player type 2.
                  playIntent.putExtra("com.stream.murotal.alquran.extra.TRACK_INDEX", episode.currentTrackIndex);
                  playIntent.putExtra("com.stream.murotal.alquran.extra.PLAYER_TYPE", 2);
                  episode.startAudioService(playIntent);
               
               } else {             
                  // Without autoplay the file is only marked DOWNLOADED, in the status line and in
                  // the cache, using the same position rule as the autoplay path.
                  episode.updateStatusText(CacheState.DOWNLOADED);
                  if (fromUri != null && episode.audioCache != null && episode.playlist != null) {
                     int seekPos = episode.audioService != null ? episode.audioService.getPosition() : -1;
                     if (seekPos != -1) {
                        episode.audioCache.putObjectWithFlag(fromUri, seekPos, CacheState.DOWNLOADED);
                     } else {
                        episode.audioCache.putObject(fromUri, CacheState.DOWNLOADED);
                     } 
                  }
               }
            }
         }

      } else if ("com.stream.murotal.alquran.AudioCache.broadcast.DELETED".equals(action)) {
         String fromUri = intent.getStringExtra("com.stream.murotal.alquran.extra.FROM_URI");
         if (fromUri != null && fromUri.length() > 0) {
            // only update the UI for the URI it is currently viewing
            boolean isCurrentFile = fromUri.equals(episode.getCurrentUri());
            if (isCurrentFile) {

               episode.setStatusText(context.getString(R.string.status_deleted));

               if (episode.handler != null) {
                  // The deleted status is shown first, then EpisodePlaybackStateUpdater runs 4500
                  // ms (4.5 s) later on the activity's handler.
                  episode.handler.postDelayed(new EpisodePlaybackStateUpdater(this), 4500);
               }
               Toast.makeText(episode, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
            }
         }
      } else if ("com.stream.murotal.alquran.AudioCache.broadcast.CANCELLED".equals(action)) {
         String fromUri = intent.getStringExtra("com.stream.murotal.alquran.extra.FROM_URI");
         if (fromUri != null && fromUri.length() > 0) {
            // only update the UI for the URI it is currently viewing
            boolean isCurrentFile = fromUri.equals(episode.getCurrentUri());
            if (isCurrentFile) {

               // The cancelled label is shown and the menu is refreshed, so download can reappear
               // when canDownload accepts the new state.
               episode.updateStatusText(CacheState.CANCELLED);

               // update our menu items
               episode.updateMenuItems();

            }
         }
      } else if ("com.stream.murotal.alquran.AudioCache.broadcast.ERROR".equals(action)) {
         String fromUri = intent.getStringExtra("com.stream.murotal.alquran.extra.FROM_URI");
         if (fromUri != null && fromUri.length() > 0) {
            // only update the UI for the URI it is currently viewing
            boolean isCurrentFile = fromUri.equals(episode.getCurrentUri());
            if (isCurrentFile) {
               String errorMessage = intent.getStringExtra("com.stream.murotal.alquran.extra.ERROR_MESSAGE");

               // A non-empty message from the service is preferred, wrapped in the error_message
               // format; otherwise the generic ERROR label is used.
               if (errorMessage != null && errorMessage.length() > 0) {
                  // display error message
                  episode.setStatusText(context.getString(R.string.error_message, errorMessage));
               } else {
                  // display error status
                  episode.updateStatusText(CacheState.ERROR);
               }
               // update our menu items
               episode.updateMenuItems();
            }
         }
      } else if ("com.stream.murotal.alquran.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
         // This action carries its path in the FILE extra rather than FROM_URI, but it is compared
         // against the same current URI.
         String fileName = intent.getStringExtra("com.stream.murotal.alquran.extra.FILE");
         if (fileName != null && fileName.length() > 0) {
            // only update the UI for the URI it is currently viewing
            boolean isCurrentFile = fileName.equals(episode.getCurrentUri());
            if (isCurrentFile) {
               String statusValue = intent.getStringExtra("com.stream.murotal.alquran.extra.STATUS");
               if (statusValue != null) {
                  // The STATUS extra must be exactly the name of a CacheState constant for valueOf
                  // to map it.
                  CacheState value = CacheState.valueOf(statusValue);
                  episode.updateStatusText(value);

                  // update our menu items
                  episode.updateMenuItems();

               }
            }
         }
      }
   } 
};
