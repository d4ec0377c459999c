/*
 * Rescheduling runnable that copies the player's position into the podcast seek bar and time text,
 * repeating every second while playing.
 */
package com.stream.murotal.alquran;

final class PodcastProgressUpdater3 implements Runnable {
	PodcastProgressUpdater3(Podcast17074 podcast) {
		super();
		this.podcast = podcast;
	}

	private final Podcast17074 podcast;

	/**
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public void run() {
		if (podcast.audioService != null) {
			if (podcast.seekBar != null) {
				int currentPosition = podcast.audioService.getPosition();
				// -1 is treated as no position: the bar receives -1 as is and the text reads 0:00.
				// Any other value, such as 30000, is both set and formatted.
				if (currentPosition != -1) {
					podcast.seekBar.setProgress(currentPosition);
					podcast.setCurrentTime(TimeFormatter.formatMillis(currentPosition));
				}
				else {
					podcast.seekBar.setProgress(currentPosition);
					podcast.setCurrentTime("0:00");
				}

				// No playlist or track check is made, so the bar follows whatever track the player
				// holds.
				if (podcast.audioService.isPlaying()) {
					// Update again in one second while playing
					podcast.seekBar.postDelayed(podcast.refreshRunnable, 1000);
				}
			}
		}
	}
}
