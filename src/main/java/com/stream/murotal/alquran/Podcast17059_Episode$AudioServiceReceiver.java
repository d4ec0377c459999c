/*
 * Mirrors playback-service broadcasts onto the episode page. STATE_CHANGED is applied only when it
 * comes from player type 2, the episode's playlist sits on the shown track and the broadcast's
 * item matches the playlist's current item; any other state broadcast resets the page to the idle
 * look. POSITION_CHANGED moves the seek bar and saves the position in the cache. TRACK_CHANGED
 * switches the shown track, and ERROR sets the error status while the service is bound.
 */
package com.stream.murotal.alquran;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/// <summary>
/// Receives audio state change broadcasts from service
/// </summary>
public class Podcast17059_Episode$AudioServiceReceiver extends BroadcastReceiver
{
  /**
   * Episode this receiver updates; set once in the constructor.
   */
  final Podcast17059_Episode episode;

  public Podcast17059_Episode$AudioServiceReceiver(Podcast17059_Episode episode)
  {
    super();
    this.episode = episode;
  }

  public void onReceive(Context context, Intent intent)
  {
    String action = intent.getAction();
    if ("com.stream.murotal.alquran.broadcast.STATE_CHANGED".equals(action))
    {
      String state = intent.getStringExtra("com.stream.murotal.alquran.extra.STATE");
      // A missing PLAYER_TYPE reads as 0, which is not 2, so such broadcasts take the reset
      // branch.
      int playerType = intent.getIntExtra("com.stream.murotal.alquran.extra.PLAYER_TYPE", 0);
      AudioItem currentItem = (AudioItem)intent.getParcelableExtra("com.stream.murotal.alquran.extra.CURRENT_ITEM");
      boolean isTrackPlayerType = playerType == 2;
      // All five conditions must hold. The index test compares the playlist's current position
      // with the track this page shows, so a broadcast about another track of the same playlist
      // falls to the reset branch.
      boolean isSamePlaylist = (isTrackPlayerType) && (episode.playlist != null) && (currentItem != null) && (episode.playlist.getCurrentIndex() == episode.trackIndex) && (currentItem.isSameAs(episode.playlist.getCurrentItem()));
      if (isSamePlaylist)
      {
        // valueOf throws NullPointerException for a null STATE and IllegalArgumentException for an
        // unknown name.
        PlayerState playerState = PlayerState.valueOf(state);
        // The pause button shows only for Playing; every other state shows the play button.
        episode.setPlaybackControls(playerState == PlayerState.Playing);
        if (playerState == PlayerState.Playing)
        {
          episode.refreshSeekBar();
          episode.stopTimeBlinker();
          episode.setStatusText(episode.resolveState(episode.getCurrentUri(), CacheState.PLAYING));
        }
        else if (playerState == PlayerState.Paused)
        {
          // Paused is the only state that starts the elapsed-time blinker; the other handled
          // states stop it.
          episode.startTimeBlinker();
          episode.setStatusText(CacheState.PAUSED);
        }
        else if (playerState == PlayerState.Stopped)
        {
          episode.resetSeekBar();
          episode.stopTimeBlinker();
          episode.setStatusText(episode.resolveState(episode.getCurrentUri(), CacheState.STOPPED));
        }
        else if (playerState == PlayerState.Preparing)
        {
          episode.stopTimeBlinker();
          if (episode.playlist != null)
          {
            // Buffering text appears only for a remote item that the cache does not report as
            // cached, or when the cache is not bound.
            AudioItem curItem = episode.playlist.getItem(episode.trackIndex);
            if ((curItem != null) && (curItem.isRemote()) &&
                ((episode.audioCache == null) || (!episode.audioCache.isCached(curItem.getUri()))))
              episode.setStatusMessage(episode.getString(R.string.buffering));
          }
        }

        // Refreshes the go-to-current menu item after the status update, using the playlist's
        // current index.
        if (playerState == PlayerState.Playing)
          episode.updateGotoCurrentItem();
      }
      else
      {
        // A broadcast from another player, playlist or track leaves this page idle: seek bar at 0,
        // play button shown, no blinking.
        episode.resetSeekBar();
        episode.setPlaybackControls(false);
        episode.stopTimeBlinker();
      }
    }
    else
    {
      if ("com.stream.murotal.alquran.broadcast.POSITION_CHANGED".equals(action))
      {
        String file = intent.getStringExtra("com.stream.murotal.alquran.extra.FILE");
        // isCurrentTrack needs a non-empty FILE equal to the current URI.
        if (episode.isCurrentTrack(file))
        {
          // Position is in milliseconds and defaults to 0.
          int position = intent.getIntExtra("com.stream.murotal.alquran.extra.SEEK_POSITION", 0);
          if (episode.getSeekBar() != null)
          {
            episode.getSeekBar().setProgress(position);
            episode.setTimeCurrent(TimeFormatter.formatMillis(position));
          }
          // The position is saved even when no seek bar is found, so updateProgressFor can restore
          // it when the track is shown again.
          if (episode.audioCache != null)
            episode.audioCache.putInt(file, position);
        }
      }
      else if ("com.stream.murotal.alquran.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
      {
        // Ignored on this page
      }
      else if ("com.stream.murotal.alquran.broadcast.TRACK_CHANGED".equals(action))
      {
        // The index is -1 when missing; showTrack returns without change when the playlist has no
        // item at that index.
        int track = intent.getIntExtra("com.stream.murotal.alquran.extra.TRACK_INDEX", -1);
        if (track != episode.trackIndex)
          episode.showTrack(track);
      }
      else if (("com.stream.murotal.alquran.broadcast.ERROR".equals(action)) && (episode.audioService != null))
      {
        episode.setStatusText(CacheState.ERROR);
      }
    }
  }
}
