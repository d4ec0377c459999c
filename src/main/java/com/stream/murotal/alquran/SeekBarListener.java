/*
 * Applies user drags on Podcast17066_Episode's seek bar: the time text follows the thumb, the
 * position is stored in the cache under the current URL, and the player seeks only when it is on
 * this episode's track.
 */
package com.stream.murotal.alquran;

import android.widget.SeekBar;

final class SeekBarListener
implements SeekBar.OnSeekBarChangeListener {

    final Podcast17066_Episode episode;

    SeekBarListener(Podcast17066_Episode podcast17066_episode) {
        this.episode = podcast17066_episode;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int n, boolean bl) {
        boolean isCurrentPlaylist;
        // Changes made by code, such as the poller's setProgress, arrive with bl false and are
        // ignored, so polling never causes a seek.
        if(bl && this.episode.audioService != null) {
            if(this.episode.playlist != null && this.episode.playlist.matches(this.episode.audioService.getPlaylist())) {
                isCurrentPlaylist = true;
            } else {
                isCurrentPlaylist = false;
            }

            boolean currentTrackPlaying;
            if(isCurrentPlaylist && this.episode.audioService.getTrackIndex() == this.episode.currentTrack) {
                currentTrackPlaying = true;
            } else {
                currentTrackPlaying = false;
            }
            // Only the player on this episode's track is moved; a player on another track keeps
            // its position.
            if(currentTrackPlaying) {
                this.episode.audioService.seekTo(n);
            }
            this.episode.setCurrentTimeText(TimeFormatter.formatMillis(n));
            if(this.episode.audioCache != null) {
                // The dragged position n is saved under the current URL even when the player is on
                // another track.
                this.episode.audioCache.putInt(this.episode.getCurrentUrl(), n);
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
