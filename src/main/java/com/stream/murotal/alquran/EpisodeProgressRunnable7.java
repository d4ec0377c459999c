/*
 * Keeps the episode seek bar and time text in step with the audio service, posting itself through
 * seekUpdater every 1000 ms while playback runs.
 */
package com.stream.murotal.alquran;

final class EpisodeProgressRunnable7 implements Runnable {
    final Podcast17075_Episode episode;

    EpisodeProgressRunnable7(Podcast17075_Episode podcast) {
        this.episode = podcast;
    }

    @Override
    public final void run() {
        boolean z = true;
        // Runs only with a seek bar and an audio service that is playing or paused; otherwise it
        // ends without posting again, which stops the loop.
        if (this.episode.seekBar != null && this.episode.audioService != null && (this.episode.audioService.isPlaying() || this.episode.audioService.isPaused())) {
            boolean z2;
            if (this.episode.playlist != null) {
                z2 = this.episode.playlist.matches(this.episode.audioService.getPlaylist());
            } else {
                z2 = false;
            }
            // Progress is shown only when the service plays a matching playlist at this
            // trackIndex, so another track's position never overwrites this screen.
            if (!z2 || this.episode.audioService.getTrackIndex() != this.episode.trackIndex) {
                z = false;
            }
            if (z) {
                int position = this.episode.audioService.getPosition();
                // A position of 0 or less shows 0 and "0:00"; a positive one is formatted by
                // TimeFormatter.formatMillis.
                if (position > 0) {
                    this.episode.seekBar.setProgress(position);
                    this.episode.setCurrentTimeText(TimeFormatter.formatMillis(position));
                } else {
                    this.episode.seekBar.setProgress(0);
                    this.episode.setCurrentTimeText("0:00");
                }
            }
            // When paused, the bar is updated once but not rescheduled; the loop goes on only
            // while playing.
            if (this.episode.audioService.isPlaying()) {
                this.episode.seekBar.postDelayed(this.episode.seekUpdater, 1000);
            }
        }
    }
}
