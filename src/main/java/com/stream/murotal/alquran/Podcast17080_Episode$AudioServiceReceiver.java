/*
 * Passes audio-service broadcasts on to a Podcast17080_Episode. State changes drive the play/pause
 * buttons, seek bar, blinking time and status line; position changes move the seek bar and are
 * saved in the cache; track changes load the new track. A state change is applied only if it comes
 * from player type 2 and describes the same playlist index and item the episode shows. Any other
 * state change resets the progress display and shows the play button.
 */
package com.stream.murotal.alquran;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast17080_Episode$AudioServiceReceiver extends BroadcastReceiver
{
    final Podcast17080_Episode episode;

    public Podcast17080_Episode$AudioServiceReceiver(Podcast17080_Episode activity)
    {
        super();
        episode = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        if("com.stream.murotal.alquran.broadcast.STATE_CHANGED".equals(action))
        {
            String state = intent.getStringExtra("com.stream.murotal.alquran.extra.STATE");
            int playerType = intent.getIntExtra("com.stream.murotal.alquran.extra.PLAYER_TYPE", 0);
            AudioItem currentItem = (AudioItem)intent.getParcelableExtra("com.stream.murotal.alquran.extra.CURRENT_ITEM");
            // Example: if the playlist's current index is 3 while the episode shows track 2, the
            // state is not applied and the display is reset instead.
            if(playerType != 2 || episode.playlist == null || currentItem == null || episode.playlist.getCurrentIndex() != episode.currentTrack || !currentItem.isSameAs(episode.playlist.getCurrentItem()))
            {
                episode.resetProgress();
                episode.updatePlayPauseButtons(false);
                episode.stopTimeBlinker();
            } else
            {
                // state must name a PlayerState constant; valueOf throws for null or an unknown
                // name.
                PlayerState playerState = PlayerState.valueOf(state);
                episode.updatePlayPauseButtons(playerState == PlayerState.Playing);
                if(playerState == PlayerState.Playing)
                {
                    episode.updateSeekBar();
                    episode.stopTimeBlinker();
                    // A cached status such as STREAMING wins over the PLAYING default, because
                    // getStatusOr falls back only when the cache reports NONE.
                    episode.showStatus(episode.getStatusOr(episode.getCurrentUri(), CacheState.PLAYING));
                } else
                if(playerState == PlayerState.Paused)
                {
                    // The time text blinks only while paused; every other branch stops the
                    // blinker.
                    episode.startTimeBlinker();
                    episode.showStatus(CacheState.PAUSED);
                } else
                if(playerState == PlayerState.Stopped)
                {
                    episode.resetProgress();
                    episode.stopTimeBlinker();
                    episode.showStatus(episode.getStatusOr(episode.getCurrentUri(), CacheState.STOPPED));
                } else
                if(playerState == PlayerState.Preparing)
                {
                    episode.stopTimeBlinker();
                    if(episode.playlist != null)
                    {
                        AudioItem track = episode.playlist.getItem(episode.currentTrack);
                        // Buffering is shown only for a remote track, and only when no cache
                        // service is bound or the uri is not cached.
                        if(track != null && track.isRemote() && (episode.cacheService == null || !episode.cacheService.isCached(track.getUri())))
                            episode.setStatusText(episode.getString(R.string.buffering));
                    }
                }
                // The go-to-current menu item is refreshed only for Playing.
                if(PlayerState.valueOf(state) == PlayerState.Playing)
                    episode.updateGotoMenuItem();
            }
        } else
        if("com.stream.murotal.alquran.broadcast.POSITION_CHANGED".equals(action))
        {
            String file = intent.getStringExtra("com.stream.murotal.alquran.extra.FILE");
            // isCurrentFile rejects null and empty names, so a broadcast without FILE changes
            // nothing.
            if(episode.isCurrentFile(file))
            {
                int position = intent.getIntExtra("com.stream.murotal.alquran.extra.SEEK_POSITION", 0);
                if(episode.getSeekBar() != null)
                {
                    episode.seekBar.setProgress(position);
                    episode.setCurrentTime(TimeFormatter.formatMillis(position));
                }
                if(episode.cacheService != null)
                    episode.cacheService.putInt(file, position);
            }
        } else
        if(!"com.stream.murotal.alquran.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
        {
            if("com.stream.murotal.alquran.broadcast.TRACK_CHANGED".equals(action))
            {
                int trackIndex = intent.getIntExtra("com.stream.murotal.alquran.extra.TRACK_INDEX", -1);
                // loadTrack does nothing when the playlist gives no item for the index.
                if(trackIndex != episode.currentTrack)
                    episode.loadTrack(trackIndex);
            } else
            if("com.stream.murotal.alquran.broadcast.ERROR".equals(action) && episode.audioService != null)
                episode.showStatus(CacheState.ERROR);
        }
    }
}
