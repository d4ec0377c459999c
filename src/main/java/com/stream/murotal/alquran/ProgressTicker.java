package com.stream.murotal.alquran;

/** Moves Podcast17063's player screen's seek bar and time along with the player, once a second. */
final class ProgressTicker implements Runnable {
	final Podcast17063_Episode episode;

	ProgressTicker(Podcast17063_Episode episode) {
		this.episode = episode;
	}

	/**
	 * Only the position of this screen's list and track is shown. Reposts only while playing; when
	 * paused, one last update is made and the loop stops.
	 */
	@Override
	public void run() {
		if (episode.seekBar != null && episode.audioService != null
				&& (episode.audioService.isPlaying() || episode.audioService.isPaused())) {
			if (episode.playlist != null && episode.playlist.matches(episode.audioService.getPlaylist())
					&& episode.audioService.getTrackIndex() == episode.currentTrack) {
				int position = Math.max(episode.audioService.getPosition(), 0);
				episode.seekBar.setProgress(position);
				episode.setCurrentTime(TimeFormatter.formatMillis(position));
			}
			if (episode.audioService.isPlaying()) {
				episode.seekBar.postDelayed(episode.progressTicker, 1000);
			}
		}
	}
}
