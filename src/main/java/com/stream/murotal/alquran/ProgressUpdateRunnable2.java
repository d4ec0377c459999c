/*
 * Keeps the episode's seek bar and time label in step with the audio service while it is playing
 * or paused, and reposts seekUpdater every 1000 ms while it plays.
 */
package com.stream.murotal.alquran;

final class ProgressUpdateRunnable2 implements Runnable {
    final Podcast17070_Episode episode;

    ProgressUpdateRunnable2(Podcast17070_Episode podcast17070_Episode) {
        this.episode = podcast17070_Episode;
    }

    @Override
    public final void run() {
        boolean isCurrentTrack = false;
        if (this.episode.seekBar != null && this.episode.audioService != null && (this.episode.audioService.isPlaying() || this.episode.audioService.isPaused())) {
            boolean isSamePlaylist;
            if (this.episode.playlist == null || !this.episode.playlist.matches(this.episode.audioService.getPlaylist())) {
                isSamePlaylist = false;
            } else {
                isSamePlaylist = true;
            }
            // Progress is written only when the service plays this playlist at the track the
            // screen shows; otherwise the bar keeps its value.
            if (isSamePlaylist && this.episode.audioService.getTrackIndex() == this.episode.currentTrack) {
                isCurrentTrack = true;
            }
            if (isCurrentTrack) {
                int position = this.episode.audioService.getPosition();
                // Positions of 0 or below are shown as 0 and 0:00, so a negative value never
                // reaches the bar.
                if (position > 0) {
                    this.episode.seekBar.setProgress(position);
                    this.episode.setCurrentTime(TimeFormatter.formatMillis(position));
                } else {
                    this.episode.seekBar.setProgress(0);
                    this.episode.setCurrentTime("0:00");
                }
            }
            // When the service is paused, the bar is updated once and no further update is posted.
            if (this.episode.audioService.isPlaying()) {
                this.episode.seekBar.postDelayed(this.episode.seekUpdater, 1000);
            }
        }
    }
}
