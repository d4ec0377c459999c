/*
 * Applies audio-service broadcasts to the episode screen. A state change is applied only when it
 * concerns the track the screen shows; any other state change resets the seek bar, shows the play
 * button and stops the time blinker. Position updates move the seek bar and are stored per file in
 * the cache. Track changes switch the shown track, and errors mark the status while the service is
 * bound.
 */
package com.stream.murotal.alquran;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast17057_Episode$AudioServiceReceiver extends BroadcastReceiver {
   final Podcast17057_Episode activity;

   public Podcast17057_Episode$AudioServiceReceiver(Podcast17057_Episode podcast17057_episode) {
      super();
      this.activity = podcast17057_episode;
   }

   /**
    * Maps the STATE extra to a PlayerState by enum name. A null or unknown name gives null, and
    * the state change is then dropped.
    */
   private static PlayerState parsePlayerState(String state) {
      if (state == null) {
         return null;
      }
      try {
         return PlayerState.valueOf(state);
      } catch (IllegalArgumentException e) {
         return null;
      }
   }

   @Override
   public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      if ("com.stream.murotal.alquran.broadcast.STATE_CHANGED".equals(action)) {
         String state = intent.getStringExtra("com.stream.murotal.alquran.extra.STATE");
         int playerType = intent.getIntExtra("com.stream.murotal.alquran.extra.PLAYER_TYPE", 0);
         AudioItem currentItem = intent.getParcelableExtra("com.stream.murotal.alquran.extra.CURRENT_ITEM");
         // All five tests must pass: player type 2, a playlist, an item in the broadcast, the
         // playlist's current index equal to the shown track, and the broadcast item matching the
         // playlist's current item.
         if (playerType == 2 && this.activity.playlist != null && currentItem != null
               && this.activity.playlist.getCurrentIndex() == this.activity.trackIndex
               && currentItem.isSameAs(this.activity.playlist.getCurrentItem())) {
            PlayerState playerState = parsePlayerState(state);
            if (playerState != null) {
               Podcast17057_Episode.applyPlayerState(this.activity, playerState);
               if (playerState == PlayerState.Playing) {
                  // The go-to-current-track menu item is re-evaluated only on Playing.
                  this.activity.updateGotoItem();
               }
            }
         } else {
            this.activity.resetProgress();
            Podcast17057_Episode.showPlayButton(this.activity);
            this.activity.stopTimeBlinker();
         }
      } else if ("com.stream.murotal.alquran.broadcast.POSITION_CHANGED".equals(action)) {
         String file = intent.getStringExtra("com.stream.murotal.alquran.extra.FILE");
         if (this.activity.isCurrentUri(file)) {
            int position = intent.getIntExtra("com.stream.murotal.alquran.extra.SEEK_POSITION", 0);
            if (this.activity.getSeekBar() != null) {
               this.activity.seekBar.setProgress(position);
               this.activity.setCurrentTime(TimeFormatter.formatMillis(position));
            }

            if (this.activity.audioCache != null) {
               // Stores the latest position under the file's URI, so restoreProgress and
               // setupSeekBar can resume from it.
               this.activity.audioCache.putInt(file, position);
            }
         }
      } else if (!"com.stream.murotal.alquran.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
         if ("com.stream.murotal.alquran.broadcast.TRACK_CHANGED".equals(action)) {
            int track = intent.getIntExtra("com.stream.murotal.alquran.extra.TRACK_INDEX", -1);
            // A missing TRACK_INDEX reads as -1. The track is not re-rendered when the index
            // equals the shown track.
            if (track != this.activity.trackIndex) {
               Podcast17057_Episode.showTrackFor(this.activity, track);
            }
         } else if ("com.stream.murotal.alquran.broadcast.ERROR".equals(action) && this.activity.audioService != null) {
            Podcast17057_Episode.updateStatusFor(this.activity, CacheState.ERROR);
         }
      }
   }
}
