/*
 * Receives audio service broadcasts and keeps the episode screen's play controls, seek bar and
 * saved position in step with the player. STATE_CHANGED is applied only when it concerns the
 * displayed track; otherwise the controls fall back to the stopped look. POSITION_CHANGED moves
 * the seek bar and stores the position per URL in the cache. TRACK_CHANGED reloads the screen for
 * a new index, and ERROR shows the error status while an audio service is bound.
 */
package com.stream.murotal.alquran;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast17066_Episode$AudioServiceReceiver extends BroadcastReceiver
{
    final Podcast17066_Episode episode;
    
    public Podcast17066_Episode$AudioServiceReceiver(Podcast17066_Episode episode)
    {
        super();
        this.episode = episode;
    }
    
    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        
        if ("com.stream.murotal.alquran.broadcast.STATE_CHANGED".equals(action))
        {
            String stateStr = intent.getStringExtra("com.stream.murotal.alquran.extra.STATE");
            int playerType = intent.getIntExtra("com.stream.murotal.alquran.extra.PLAYER_TYPE", 0);
            AudioItem audioItem = (AudioItem) intent.getParcelableExtra("com.stream.murotal.alquran.extra.CURRENT_ITEM");

            // All five checks must pass: player type 2 (the type this screen puts on its play
            // intents), a loaded playlist, an item in the extra, the playlist's current index
            // equal to the displayed track, and that item matching the playlist's current item.
            if ((playerType == 2) && (episode.playlist != null) &&
                    (audioItem != null) && (episode.playlist.getCurrentIndex() == episode.currentTrack) && (audioItem.isSameAs(episode.playlist.getCurrentItem())))
            {
                // STATE must name a PlayerState constant, because Enum.valueOf throws on a null or
                // unknown string.
                PlayerState state = PlayerState.valueOf(stateStr);
                
                Podcast17066_Episode.applyPlayerState(episode, state);
                
                // Entering Playing also re-evaluates whether the go-to-current-track menu item
                // should show.
                if (PlayerState.valueOf(stateStr) == PlayerState.Playing)
                {
                    episode.updateGotoMenu();
                }                
            }
            else
            {
                // A state for another track or player type resets the position to 0:00, shows the
                // play button and stops the time-label timer.
                episode.resetProgress();
                Podcast17066_Episode.showPlayButton(episode);
                episode.stopTimeBlinker();
            }
        }
        else if ("com.stream.murotal.alquran.broadcast.POSITION_CHANGED".equals(action))
        {
            String file = intent.getStringExtra("com.stream.murotal.alquran.extra.FILE");
            
            // isCurrentFile rejects null or empty names, so positions for other tracks are neither
            // shown nor saved.
            if (episode.isCurrentFile(file))
            {
                int position = intent.getIntExtra("com.stream.murotal.alquran.extra.SEEK_POSITION", 0);
                
                if (episode.getSeekBar() != null)
                {
                    episode.seekBar.setProgress(position);                    
                    episode.setCurrentTimeText(TimeFormatter.formatMillis(position));
                }
                
                if (episode.audioCache != null)
                {
                    // The position is saved per URL even when there is no seek bar, so
                    // refreshProgress and updateSeekBar can restore it later.
                    episode.audioCache.putInt(file, position);
                }
            }
        }
        else if ("com.stream.murotal.alquran.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
        {
            // Nothing to update for the now playing text.
        }
        else if ("com.stream.murotal.alquran.broadcast.TRACK_CHANGED".equals(action))
        {
            int currentTrack = intent.getIntExtra("com.stream.murotal.alquran.extra.TRACK_INDEX", -1);
            
            // A missing TRACK_INDEX yields -1. The screen reloads only when the index differs from
            // the displayed one, so a repeat broadcast for the same track does not redraw it.
            if (currentTrack != episode.currentTrack)
            {
                Podcast17066_Episode.showTrack(episode, currentTrack);
            }            
        }
        else if ("com.stream.murotal.alquran.broadcast.ERROR".equals(action))
        {
            // The error status is shown only while an audio service is bound.
            if (episode.audioService != null)
            {
                Podcast17066_Episode.showStatus(episode, CacheState.ERROR);
            }
        }
    }
}
