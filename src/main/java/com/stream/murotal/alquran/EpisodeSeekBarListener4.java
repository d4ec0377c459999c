/*
 * Applies the user's drags of the episode seek bar to playback and to the stored position; the
 * start and stop tracking callbacks do nothing.
 */
package com.stream.murotal.alquran;

import android.widget.SeekBar;

final class EpisodeSeekBarListener4 implements SeekBar.OnSeekBarChangeListener {
    final Podcast17070_Episode episode;

    EpisodeSeekBarListener4(Podcast17070_Episode podcast17070_Episode) {
        this.episode = podcast17070_Episode;
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int i, boolean fromUser) {
        boolean isCurrentTrack = false;
        // Progress changes made from code, such as setProgress calls from the periodic updater,
        // are ignored; only user moves act, and only while the audio service is bound.
        if (fromUser && this.episode.audioService != null) {
            boolean isSamePlaylist;
            if (this.episode.playlist == null || !this.episode.playlist.matches(this.episode.audioService.getPlaylist())) {
                isSamePlaylist = false;
            } else {
                isSamePlaylist = true;
            }
            if (isSamePlaylist && this.episode.audioService.getTrackIndex() == this.episode.currentTrack) {
                isCurrentTrack = true;
            }
            // The service seeks only if it plays this playlist at the shown track. The time label
            // and the cached position for the current URI update either way, so dragging to 90000
            // on another track stores 90000 for that track's URI without seeking.
            if (isCurrentTrack) {
                this.episode.audioService.seekTo(i);
            }
            this.episode.setCurrentTime(TimeFormatter.formatMillis(i));
            if (this.episode.cacheService != null) {
                this.episode.cacheService.putInt(this.episode.getCurrentUri(), i);
            }
        }
    }
}
