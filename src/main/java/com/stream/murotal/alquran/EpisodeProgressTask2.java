/*
 * Runnable that copies the player position into the episode's seek bar and time text. It updates
 * them only when the service holds this playlist on this track, and it shows 0:00 for a position
 * of zero or less. While playing, it posts episode.progressUpdater again one second later, so
 * pausing or stopping ends the loop.
 */
package com.stream.murotal.alquran;

//
// UPDATE PROGRESS
//

final class EpisodeProgressTask2 implements Runnable {
	final Podcast17069_Episode episode;

	EpisodeProgressTask2(Podcast17069_Episode episode) {
		this.episode = episode;
	}

	@Override
	public final void run() {
		if (episode.seekBar != null && episode.audioService != null && (episode.audioService.isPlaying() || episode.audioService.isPaused())) {
			boolean loadedPlaylist = episode.playlist != null && episode.playlist.matches(episode.audioService.getPlaylist());
			if (loadedPlaylist && episode.audioService.getTrackIndex() == episode.trackIndex) {
				int position = episode.audioService.getPosition();
				if (position > 0) {
					episode.seekBar.setProgress(position);
					episode.setCurrentTimeText(TimeFormatter.formatMillis(position));
				}
				else {
					episode.seekBar.setProgress(0);
					episode.setCurrentTimeText("0:00");
				}
			}

			// If playing, schedule next update
			if (episode.audioService.isPlaying()) {
				episode.seekBar.postDelayed(episode.progressUpdater, 1000);
			}
		}
	}
}
