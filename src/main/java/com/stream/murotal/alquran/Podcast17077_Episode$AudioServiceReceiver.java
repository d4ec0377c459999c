/*
 * Applies AudioService broadcasts to the episode screen. Player state changes drive the play and
 * pause buttons, the status text and the blinking of the elapsed time. Position ticks move the
 * seek bar and are saved to the cache, and track changes load the new track. State changes count
 * only when they come from player type 2 and concern the item the screen is showing; any other
 * state change resets the seek bar and shows the play button. The receiver holds only the
 * activity, which registers it in onStart and unregisters it in onStop.
 */
package com.stream.murotal.alquran;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast17077_Episode$AudioServiceReceiver extends BroadcastReceiver { 
   final Podcast17077_Episode episode; 
   public Podcast17077_Episode$AudioServiceReceiver (Podcast17077_Episode activity) { 
      this.episode = activity; 
   } 
   @Override 
   public void onReceive(Context context, Intent intent) { 
      String action = intent.getAction();
      if ("com.stream.murotal.alquran.broadcast.STATE_CHANGED".equals(action)) {
         String state = intent.getStringExtra("com.stream.murotal.alquran.extra.STATE");
         int playerType = intent.getIntExtra("com.stream.murotal.alquran.extra.PLAYER_TYPE", 0);
         AudioItem audioItem = (AudioItem) intent.getParcelableExtra("com.stream.murotal.alquran.extra.CURRENT_ITEM");
         // All four must hold: type 2 is the value the activity puts on its own start and play
         // intents, the playlist's current index must equal the shown index, and the broadcast
         // item must match the playlist's current item.
         if (playerType == 2 
         && episode.playlist != null && audioItem != null && episode.playlist.getCurrentIndex() == episode.currentTrackIndex 
         && audioItem.isSameAs(episode.playlist.getCurrentItem())) {
            // valueOf needs the STATE extra to be a PlayerState constant name.
            PlayerState playerState = PlayerState.valueOf(state);
            if (playerState == PlayerState.Playing) {
               episode.updateControls(true);
            } else {
               episode.updateControls(false);
            }
            // Playing and Stopped show the cached state when one is recorded, falling back to
            // PLAYING or STOPPED through resolveStatus; Paused makes the elapsed time blink
            // instead.
            if (playerState == PlayerState.Playing) {
               episode.refreshPlaybackUi();
               episode.stopTimeBlinker();
               episode.updateStatusText(episode.resolveStatus(episode.getCurrentUri(), CacheState.PLAYING));
            } else if (playerState == PlayerState.Paused) {
               episode.startTimeBlinker();
               episode.updateStatusText(CacheState.PAUSED);
            } else if (playerState == PlayerState.Stopped) {
               episode.resetSeekBar();
               episode.stopTimeBlinker();
               episode.updateStatusText(episode.resolveStatus(episode.getCurrentUri(), CacheState.STOPPED));
            } else if (playerState == PlayerState.Preparing) {
               episode.stopTimeBlinker();
               if (episode.playlist != null) {
                  AudioItem audioItem2 = episode.playlist.getItem(episode.currentTrackIndex);
                  if (audioItem2 != null) {
                     if (audioItem2.isRemote()) {
                        if (episode.audioCache == null || !episode.audioCache.isCached(audioItem2.getUri())) {
                           episode.setStatusText(episode.getString(R.string.buffering));
                        }
                     }
                  }
               }
            }
            
            PlayerState newState = PlayerState.valueOf(state); 
            if (newState == PlayerState.Playing) {
                episode.updateGotoCurrentItem();
            } 
         } else {
            // Events for other players or tracks put the screen back to an idle look rather than
            // being ignored.
            episode.resetSeekBar();
            episode.updateControls(false);
            episode.stopTimeBlinker();
         }
      } else if ("com.stream.murotal.alquran.broadcast.POSITION_CHANGED".equals(action)) {
         String file = intent.getStringExtra("com.stream.murotal.alquran.extra.FILE");
         boolean isCurrentFile = episode.isCurrentFile(file);
         if (isCurrentFile) {
            // Positions are milliseconds, matching the seek bar max that loadTrack sets to the
            // duration times 1000.
            int position = intent.getIntExtra("com.stream.murotal.alquran.extra.SEEK_POSITION", 0);
            if (episode.getSeekBar() != null) {
               episode.seekBar.setProgress(position);
               episode.setCurrentTime(TimeFormatter.formatMillis(position));
            }
            if (episode.audioCache != null) {
               // Storing the position per file lets updateProgressFromCache and refreshPlaybackUi
               // show it when the track is opened again.
               episode.audioCache.putInt(file, position);
            }
         }
      } else if ("com.stream.murotal.alquran.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
         // nothing to update for now-playing text changes
      } else if ("com.stream.murotal.alquran.broadcast.TRACK_CHANGED".equals(action)) {

         int trackIndex = intent.getIntExtra("com.stream.murotal.alquran.extra.TRACK_INDEX", -1);

         // A missing extra gives -1; loadTrack then changes nothing unless the playlist returns an
         // item for that index.
         if (trackIndex != episode.currentTrackIndex) {
            episode.loadTrack(trackIndex);
         }

      } else if ("com.stream.murotal.alquran.broadcast.ERROR".equals(action)) {
         if (episode.audioService != null) {

            episode.updateStatusText(CacheState.ERROR);

         }
      }
   } 
};
