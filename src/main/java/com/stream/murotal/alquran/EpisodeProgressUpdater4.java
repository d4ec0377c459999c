/*
 * Rescheduling runnable that moves the episode seek bar and time text to the player's position,
 * but only while the player is on this screen's track in a matching playlist.
 */
package com.stream.murotal.alquran;

final class EpisodeProgressUpdater4 implements Runnable {
	final Podcast17073_Episode episode;

	EpisodeProgressUpdater4(Podcast17073_Episode paramPodcast17073_Episode) {
		episode = paramPodcast17073_Episode;
	}

	@Override
	public void run() {
        // Does nothing, and stops rescheduling, unless a seek bar exists and the player is playing
        // or paused.
        if (episode.seekBar != null && episode.audioService != null &&
                (episode.audioService.isPlaying() || episode.audioService.isPaused())) {
            // Only update the progress bar if the audioService contains our current track
            boolean playlistEquals =
                    episode.playlist != null && episode.playlist.matches(episode.audioService.getPlaylist());
            // The seek bar and time text are updated only for this screen's track. The loop keeps
            // running while the player plays another track.
            if (playlistEquals && episode.audioService.getTrackIndex() == episode.trackIndex) {
                int currentPosition = episode.audioService.getPosition();
                // Values of 0 or below reset the bar and show 0:00. For example, 65000 sets
                // progress 65000 and formats that value as the time text.
                if (currentPosition > 0) {
                    episode.seekBar.setProgress(currentPosition);
                    episode.setCurrentTimeText(TimeFormatter.formatMillis(currentPosition));
                } else {
                    episode.seekBar.setProgress(0);
                    episode.setCurrentTimeText("0:00");
                }
            }

            // Reposts itself through episode.progressUpdater each second only while playing, so
            // pausing ends the loop after one last update.
            if (episode.audioService.isPlaying()) {
                episode.seekBar.postDelayed(episode.progressUpdater, 1000L);
            }
        }
	}
}
