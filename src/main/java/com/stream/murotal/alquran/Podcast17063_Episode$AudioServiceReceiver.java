/*
 * Receives playback broadcasts and keeps the episode screen's buttons, seek bar, time display and
 * status text in step with the player. STATE_CHANGED updates the screen in detail only when the
 * event comes from player type 2, the episode's playlist sits on the episode's track, and the
 * broadcast item is the playlist's current item; any other state event resets the progress and
 * shows the play button. POSITION_CHANGED moves the seek bar and stores the position in the audio
 * cache, TRACK_CHANGED switches the shown track, and ERROR sets the error label.
 */
package com.stream.murotal.alquran;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast17063_Episode$AudioServiceReceiver extends BroadcastReceiver {
    final Podcast17063_Episode episode;
    public Podcast17063_Episode$AudioServiceReceiver(Podcast17063_Episode episode) {
    	this.episode = episode;
    }
    
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.stream.murotal.alquran.broadcast.STATE_CHANGED".equals(action))
        {
            String state = intent.getStringExtra("com.stream.murotal.alquran.extra.STATE");
            // A null result ends handling, so a missing or unknown state name changes nothing on
            // screen.
            PlayerState playerState = parsePlayerState(state);
            if (playerState == null)
            {
                return;
            }
            int playerType = intent.getIntExtra("com.stream.murotal.alquran.extra.PLAYER_TYPE", 0);
            AudioItem currentItem = (AudioItem)intent.getParcelableExtra("com.stream.murotal.alquran.extra.CURRENT_ITEM");
            // All four conditions must hold, e.g. a type 2 player with the playlist on index 3
            // while the screen shows track 3; otherwise the else branch treats this screen as not
            // playing.
            if (playerType == 2 && 
                episode.playlist != null && currentItem != null &&
                episode.playlist.getCurrentIndex() == episode.currentTrack &&
                currentItem.isSameAs(episode.playlist.getCurrentItem()))
            {
                episode.updateButtons(playerState == PlayerState.Playing);
                if (playerState == PlayerState.Playing)
                {
                    episode.updateSeekBar();
                    episode.stopTimeBlinker();
                    // While playing, a recorded cache state such as DOWNLOADED is shown; PLAYING
                    // is used only when the cache holds NONE for the URI.
                    episode.updateStatusText(episode.resolveCacheStatus(episode.getCurrentUri(), CacheState.PLAYING));
                }
                else if (playerState == PlayerState.Paused)
                {
                    // Only Paused starts the blinking time display; Playing, Stopped and Preparing
                    // stop it.
                    episode.startTimeBlinker();
                    episode.updateStatusText(CacheState.PAUSED);
                }
                else if (playerState == PlayerState.Stopped)
                {
                    episode.resetProgress();
                    episode.stopTimeBlinker();
                    episode.updateStatusText(episode.resolveCacheStatus(episode.getCurrentUri(), CacheState.STOPPED));
                }
                else if (playerState == PlayerState.Preparing)
                {
                    episode.stopTimeBlinker();
                    if (episode.playlist != null)
                    {
                        AudioItem trackItem = episode.playlist.getItem(episode.currentTrack);
                        // The buffering text appears only for a remote track that the cache does
                        // not hold; a cached or local track keeps the previous status.
                        if (trackItem != null && trackItem.isRemote() &&
                            (episode.audioCache == null || !episode.audioCache.isCached(trackItem.getUri())))
                        {
                            episode.setStatusText(episode.getString(R.string.buffering));
                        }
                    }
                }

                if (playerState == PlayerState.Playing)
                {
                    // The go-to-track menu entry is refreshed only when playback reaches Playing.
                    episode.updateGotoTrackMenu();
                }
            }
            else
            {
                // Events for another player, playlist or track leave this screen showing the idle
                // state.
                episode.resetProgress();
                episode.updateButtons(false);
                episode.stopTimeBlinker();
            }
        }
        else if ("com.stream.murotal.alquran.broadcast.POSITION_CHANGED".equals(action))
        {
            String currentUri = intent.getStringExtra("com.stream.murotal.alquran.extra.FILE");
            if (episode.isCurrentFile(currentUri)) 
            {
                int position = intent.getIntExtra("com.stream.murotal.alquran.extra.SEEK_POSITION", 0);
                // The position is shown only when the seek bar exists but is stored in the cache
                // either way, so updateProgress can restore it when the track is shown again.
                if (episode.getSeekBar() != null)
                {
                    episode.seekBar.setProgress(position);
                    episode.setCurrentTime(TimeFormatter.formatMillis(position));
                }
                
                if (episode.audioCache != null)
                {
                    episode.audioCache.putInt(currentUri, position);
                }
            }
        }
        else if ("com.stream.murotal.alquran.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
        {
        }
        else if ("com.stream.murotal.alquran.broadcast.TRACK_CHANGED".equals(action))
        {
            int trackIndex = intent.getIntExtra("com.stream.murotal.alquran.extra.TRACK_INDEX", -1);
            // A missing extra gives -1; showTrack returns without changes when the playlist has no
            // item for the index.
            if (trackIndex != episode.currentTrack)
            {
                episode.showTrack(trackIndex);
            }
        }
        else if ("com.stream.murotal.alquran.broadcast.ERROR".equals(action))
        {
            // Player errors are shown only while the service is bound.
            if (episode.audioService != null)
            {
                episode.updateStatusText(CacheState.ERROR);
            }
        }
    }

    /**
     * Maps the STATE extra to a PlayerState by exact constant name, returning null for null or
     * unmatched input instead of throwing.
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
}
