/*
 * Turns audio-service broadcasts into updates of the episode screen: play/pause controls, seek
 * bar, time text, time blinker and status line. STATE_CHANGED is applied only when it comes from
 * player type 2 and concerns the track the screen shows. Any other state change returns the screen
 * to its stopped look. POSITION_CHANGED moves the seek bar and stores the position in the cache,
 * TRACK_CHANGED switches the shown track, and ERROR marks the status as failed.
 */
package com.stream.murotal.alquran;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast17076_Episode$AudioServiceReceiver extends BroadcastReceiver
{
    final Podcast17076_Episode episode;

    public Podcast17076_Episode$AudioServiceReceiver(Podcast17076_Episode episode)
    {
        this.episode = episode;
    }

    @Override
    public void onReceive( Context context, Intent intent)
    {
        String action = intent.getAction();
        if ("com.stream.murotal.alquran.broadcast.STATE_CHANGED".equals(action))
        {
            String stateId =
                    intent.getStringExtra("com.stream.murotal.alquran.extra.STATE");
            int playerType =
                    intent.getIntExtra("com.stream.murotal.alquran.extra.PLAYER_TYPE",
                            0);
            AudioItem currentItem =
                    (AudioItem) intent.getParcelableExtra("com.stream.murotal.alquran.extra.CURRENT_ITEM");
            // All conditions must hold: player type 2, a playlist, a current item, the playlist's
            // current index equal to the shown trackIndex, and the broadcast item matching the
            // playlist's current item. Example: if the screen shows track 3 while the playlist's
            // current index is 5, the else branch resets the screen instead.
            if ((playerType == 2)
                    && (this.episode.playlist != null)
                    && (currentItem != null)
                    && (this.episode.playlist.getCurrentIndex() == this.episode.trackIndex)
                    && (currentItem.isSameAs(this.episode.playlist.getCurrentItem())))
            {
                // STATE must name a PlayerState constant; valueOf throws for any other name or for
                // null.
                PlayerState state = PlayerState.valueOf(stateId);
                this.episode.updateControls(state == PlayerState.Playing);
                if (state == PlayerState.Playing)
                {
                    this.episode.updateSeekBar();
                    this.episode.stopTimeBlinker();
                    // statusOrDefault keeps a stored cache state such as DOWNLOADED in view. It
                    // falls back to PLAYING only when the cache holds NONE or is not bound.
                    this.episode.showStatus(this.episode.statusOrDefault(
                            this.episode.getCurrentUrl(), CacheState.PLAYING));
                }
                else if (state == PlayerState.Paused)
                {
                    this.episode.startTimeBlinker();
                    this.episode.showStatus(CacheState.PAUSED);
                }
                else if (state == PlayerState.Stopped)
                {
                    this.episode.resetProgress();
                    this.episode.stopTimeBlinker();
                    this.episode.showStatus(this.episode.statusOrDefault(
                            this.episode.getCurrentUrl(), CacheState.STOPPED));
                }
                else if (state == PlayerState.Preparing)
                {
                    this.episode.stopTimeBlinker();
                    if (this.episode.playlist != null)
                    {
                        AudioItem item =
                                this.episode.playlist.getItem(this.episode.trackIndex);
                        // Items the cache already holds skip the buffering text. With no bound
                        // cache, every downloadable item gets it.
                        boolean buffering = (item != null)
                                && (item.isDownloadable())
                                && ((this.episode.audioCache == null) || (!this.episode.audioCache.isCached(item.getUri())));
                        if (buffering)
                            this.episode.setStatusText(this.episode.getString(R.string.buffering));
                    }
                }
                // The goto-track menu item is refreshed only when the new state is Playing.
                if (PlayerState.valueOf(stateId) == PlayerState.Playing)
                    this.episode.updateGotoMenu();
            }
            else
            {
                // A state change for another player type or another track puts the controls back
                // to play, sets the time to zero and stops blinking.
                this.episode.resetProgress();
                this.episode.updateControls(false);
                this.episode.stopTimeBlinker();
            }
        }
        else if ("com.stream.murotal.alquran.broadcast.POSITION_CHANGED"
                .equals(action))
        {
            String fromUri =
                    intent
                            .getStringExtra("com.stream.murotal.alquran.extra.FILE");
            // isCurrentUrl rejects a null or empty FILE extra as well as any other track.
            if (!this.episode.isCurrentUrl(fromUri))
                return;

            // A missing extra reads as 0. The value is formatted with formatMillis, the same unit
            // as the seek bar whose max showTrack sets to 1000 times the duration.
            int seekPosition =
                    intent.getIntExtra("com.stream.murotal.alquran.extra.SEEK_POSITION", 0);
            if (this.episode.getSeekBar() != null)
            {
                this.episode.seekBar.setProgress(seekPosition);
                String formattedTime = TimeFormatter.formatMillis(seekPosition);
                this.episode.setCurrentTimeText(formattedTime);
            }
            // The position is stored even when no seek bar exists, so updateProgressFor and
            // updateSeekBar can restore it later.
            if (this.episode.audioCache != null)
            {
                this.episode.audioCache.putInt(fromUri, seekPosition);
            }
        }
        else if (!"com.stream.murotal.alquran.broadcast.NOW_PLAYING_TEXT_CHANGED"
                .equals(action))
        {
            // NOW_PLAYING_TEXT_CHANGED fails the enclosing negated test and is ignored; only the
            // remaining actions are checked here.
            if ("com.stream.murotal.alquran.broadcast.TRACK_CHANGED"
                    .equals(action))
            {
                int trackIndex =
                        intent.getIntExtra("com.stream.murotal.alquran.extra.TRACK_INDEX",
                                -1);
                // A missing TRACK_INDEX reads as -1. showTrack is skipped when the index already
                // matches the shown one.
                if (trackIndex != this.episode.trackIndex)
                    this.episode.showTrack(trackIndex);
            }
            else if ("com.stream.murotal.alquran.broadcast.ERROR"
                    .equals(action))
            {
                // A player ERROR changes the status only while the audio service is bound.
                if (this.episode.audioService != null)
                    this.episode.showStatus(CacheState.ERROR);
            }
        }
    }
}
