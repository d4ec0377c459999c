/*
 * Refreshes the episode screen's seek bar and time text from the playback service position, and
 * posts itself again every second while playing.
 */
package com.stream.murotal.alquran;

final class EpisodeProgressRunnable6 implements Runnable {
    final Podcast17072_Episode episode;

    EpisodeProgressRunnable6(Podcast17072_Episode episode) {
        this.episode = episode;
    }

    /**
     * Periodically updates SeekBar progress.
     * Updates progress when audio track is played.
     */
    @Override
    public final void run() {
		if ((this.episode.seekBar != null)
				&& (this.episode.audioService != null)
				&& ((this.episode.audioService.isPlaying()) || (this.episode.audioService
						.isPaused()))) {

			boolean current = (this.episode.playlist != null)
					&& (this.episode.playlist.matches(this.episode.audioService.getPlaylist()));
			// The position is shown only when the service plays this screen's playlist at
			// currentTrackIndex. Otherwise the bar is left as it is, but polling goes on.
			boolean romanized = current ? (this.episode.audioService.getTrackIndex() == this.episode.currentTrackIndex) : false;

			if (romanized) {
				int value = this.episode.audioService.getPosition();

				// A zero or negative position shows 0:00 instead of being formatted.
				if (value > 0) {
					this.episode.seekBar.setProgress(value);
					this.episode.setCurrentTime(TimeFormatter.formatMillis(value));
				} else {
					this.episode.seekBar.setProgress(0);
					this.episode.setCurrentTime("0:00");
				}
			}

			// It posts itself again only while playing, so a paused service gets one refresh and
			// the loop then ends until progressUpdater is posted again.
			if (this.episode.audioService.isPlaying()) {
				this.episode.seekBar.postDelayed(this.episode.progressUpdater, 1000);
			}
		}

	}
}
