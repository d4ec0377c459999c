/*
 * Turns audio-cache broadcasts into updates of the episode screen it was built with. Every branch
 * except LOADED first checks that the broadcast's URI or file equals the activity's current URI,
 * so events for other episodes are ignored; LOADED checks a cache file name instead. Depending on
 * the action, it refreshes the menu items, writes status text, hides the download progress or
 * records a cache state. For a finished download with AUTOPLAY set, it starts playback through the
 * activity's static helpers.
 */
package com.stream.murotal.alquran;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

public class Podcast17057_Episode$AudioCacheServiceReceiver extends BroadcastReceiver {
   /**
    * Activity whose views and cache state every branch updates; set once in the constructor.
    */
   final Podcast17057_Episode activity;

   public Podcast17057_Episode$AudioCacheServiceReceiver(Podcast17057_Episode podcast17057_episode) {
      super();
      this.activity = podcast17057_episode;
   }

   /**
    * Maps a STATUS extra to a CacheState by enum name. A null or unknown name gives null, because
    * valueOf throws IllegalArgumentException for names the enum lacks; the STATUS_CHANGE branch
    * then applies nothing.
    */
   private static CacheState parseCacheState(String status) {
      if (status == null) {
         return null;
      }
      try {
         return CacheState.valueOf(status);
      } catch (IllegalArgumentException e) {
         return null;
      }
   }

   @Override
   public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      if ("com.stream.murotal.alquran.AudioCache.broadcast.LOADED".equals(action)) {
         String fileName = intent.getStringExtra("com.stream.murotal.alquran.extra.FILENAME");
         // Only the cache file the activity saves in onStop triggers a refresh; a LOADED broadcast
         // for any other file name is ignored.
         if (fileName != null && fileName.equals("Podcast17057_cache.dat")) {
            this.activity.updateMenuItems();
         }
      } else if ("com.stream.murotal.alquran.AudioCache.broadcast.DOWNLOADING".equals(action)) {
         String uri = intent.getStringExtra("com.stream.murotal.alquran.extra.FROM_URI");
         // The empty-string test matters because getCurrentUri returns an empty string without a
         // playlist, and an empty URI must never count as a match.
         if (uri != null && uri.length() > 0 && uri.equals(this.activity.getCurrentUri())) {
            this.activity.updateMenuItems();
         }
      } else if (!"com.stream.murotal.alquran.AudioCache.broadcast.DOWNLOADED".equals(action)
            && !"com.stream.murotal.alquran.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
         if ("com.stream.murotal.alquran.AudioCache.broadcast.DELETED".equals(action)) {
            String uri = intent.getStringExtra("com.stream.murotal.alquran.extra.FROM_URI");
            if (uri != null && uri.length() > 0 && uri.equals(this.activity.getCurrentUri())) {
               this.activity.setStatusText(context.getString(R.string.status_deleted));
               if (this.activity.handler != null) {
                  // An EpisodeStateUpdater is run on the activity's handler after 4.5 seconds, so
                  // the deleted status stays visible for at least that long.
                  this.activity.handler.postDelayed(new EpisodeStateUpdater(this), 4500L);
               }

               Toast.makeText(this.activity, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
            }
         } else if ("com.stream.murotal.alquran.AudioCache.broadcast.CANCELLED".equals(action)) {
            String uri = intent.getStringExtra("com.stream.murotal.alquran.extra.FROM_URI");
            if (uri != null && uri.length() > 0 && uri.equals(this.activity.getCurrentUri())) {
               Podcast17057_Episode.updateStatusFor(this.activity, CacheState.CANCELLED);
               this.activity.updateMenuItems();
            }
         } else if ("com.stream.murotal.alquran.AudioCache.broadcast.ERROR".equals(action)) {
            String uri = intent.getStringExtra("com.stream.murotal.alquran.extra.FROM_URI");
            if (uri != null && uri.length() > 0 && uri.equals(this.activity.getCurrentUri())) {
               // A non-empty message is shown inside the error_message string; otherwise the
               // generic ERROR label is used.
               String errorMessage = intent.getStringExtra("com.stream.murotal.alquran.extra.ERROR_MESSAGE");
               if (errorMessage != null && errorMessage.length() > 0) {
                  this.activity.setStatusText(context.getString(R.string.error_message, errorMessage));
               } else {
                  Podcast17057_Episode.updateStatusFor(this.activity, CacheState.ERROR);
               }

               this.activity.updateMenuItems();
            }
         } else if ("com.stream.murotal.alquran.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
            String file = intent.getStringExtra("com.stream.murotal.alquran.extra.FILE");
            if (file != null && file.length() > 0 && file.equals(this.activity.getCurrentUri())) {
               String status = intent.getStringExtra("com.stream.murotal.alquran.extra.STATUS");
               CacheState cacheState = parseCacheState(status);
               // An unparsable status leaves both the status text and the menu untouched.
               if (cacheState != null) {
                  Podcast17057_Episode.updateStatusFor(this.activity, cacheState);
                  this.activity.updateMenuItems();
               }
            }
         }
      } else {
         String uri = intent.getStringExtra("com.stream.murotal.alquran.extra.FROM_URI");
         if (uri != null && uri.length() > 0 && uri.equals(this.activity.getCurrentUri())) {
            // Reached for DOWNLOADED and ALREADY_IN_CACHE. The progress bar is hidden before the
            // menu is refreshed, so the download entries reflect the now cached file.
            Podcast17057_Episode.hideDownloadProgress(this.activity);
            this.activity.updateMenuItems();
            // With AUTOPLAY, PLAYING is recorded in both the status line and the cache before the
            // PLAY intent for the shown track is sent; startAudioFor starts the service and binds
            // it if it is not yet bound. Without AUTOPLAY, the entry is recorded as DOWNLOADED.
            if (intent.getBooleanExtra("com.stream.murotal.alquran.extra.AUTOPLAY", false)) {
               Intent playIntent = new Intent("com.stream.murotal.alquran.audio.action.PLAY", null,
                     this.activity.getApplicationContext(), AudioService.class);
               Podcast17057_Episode.updateStatusFor(this.activity, CacheState.PLAYING);
               Podcast17057_Episode.storeCacheState(this.activity, uri, CacheState.PLAYING);
               playIntent.putExtra("com.stream.murotal.alquran.extra.TRACK_INDEX", this.activity.trackIndex);
               playIntent.putExtra("com.stream.murotal.alquran.extra.PLAYER_TYPE", 2);
               Podcast17057_Episode.startAudioFor(this.activity, playIntent);
            } else {
               Podcast17057_Episode.updateStatusFor(this.activity, CacheState.DOWNLOADED);
               Podcast17057_Episode.storeCacheState(this.activity, uri, CacheState.DOWNLOADED);
            }
         }
      }
   }
}
