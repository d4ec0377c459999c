package com.stream.murotal.alquran;

/**
 * Moves the Podcast17061 player screen's seek bar and time label with the player.
 */
final class PositionUpdater implements Runnable {

	final Podcast17061_Episode episode;

	PositionUpdater(Podcast17061_Episode episode) {
		this.episode = episode;
	}

	@Override
	public void run() {
		// Runs only while playing or paused. A stopped player or a missing bar ends the loop.
		if (episode.seekBar != null && episode.audioService != null
				&& (episode.audioService.isPlaying() || episode.audioService.isPaused())) {
			boolean isActive = episode.playlist != null && episode.playlist.matches(episode.audioService.getPlaylist());
			boolean isCurrent = isActive && episode.audioService.getTrackIndex() == episode.trackIndex;
			// Positions of another track are never shown; zero or less shows 0:00.
			if (isCurrent) {
				int position = episode.audioService.getPosition();
				if (position > 0) {
					episode.seekBar.setProgress(position);
					episode.setCurrentTime(TimeFormatter.formatMillis(position));
				} else {
					episode.seekBar.setProgress(0);
					episode.setCurrentTime("0:00");
				}
			}

			// Reposts only while playing. A paused player is drawn once and is not polled again.
			if (episode.audioService.isPlaying()) {
				episode.seekBar.postDelayed(episode.positionUpdater, 1000L);
			}
		}
	}
}
