/*
 * Handles seek bar drags on the episode screen. Only changes made by the user are handled.
 */
package com.stream.murotal.alquran;

import android.widget.SeekBar;

final class ProgressSeekListener
implements SeekBar.OnSeekBarChangeListener {
    final Podcast17060_Episode episode;

    ProgressSeekListener(Podcast17060_Episode episode) {
        this.episode = episode;
    }

    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser && this.episode.audioService != null) {
            boolean samePlaylist = this.episode.playlist != null && this.episode.playlist.matches(this.episode.audioService.getPlaylist());
            boolean playlistMatch = samePlaylist && this.episode.audioService.getTrackIndex() == this.episode.currentTrackIndex;
            // The service seeks only when it is playing this screen's track. Otherwise the
            // position is just shown and stored.
            if (playlistMatch) {
                this.episode.audioService.seekTo(progress);
            }
            this.episode.setCurrentTime(TimeFormatter.formatMillis(progress));
            if (this.episode.cacheService != null) {
                // Saves the position under the current URL, so the cache holds the chosen position
                // even when the service is not playing this track.
                this.episode.cacheService.putInt(this.episode.getCurrentUrl(), progress);
            }
        }
    }

    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
