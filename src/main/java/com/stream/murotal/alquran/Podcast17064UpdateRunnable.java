package com.stream.murotal.alquran;

/** Moves Podcast17064's seek bar and elapsed time along with the player, once a second. */
final class Podcast17064UpdateRunnable implements Runnable {
	final Podcast17064 podcast;

	Podcast17064UpdateRunnable(Podcast17064 podcast) {
		this.podcast = podcast;
	}

	/**
	 * A position of -1 still goes to the bar, but the label shows 0:00. Reposts itself only while
	 * playing, so the loop ends on pause or stop.
	 */
	@Override
	public void run() {
		if (podcast.audioService != null && podcast.seekBar != null) {
			int milliseconds = podcast.audioService.getPosition();
			podcast.seekBar.setProgress(milliseconds);
			if (podcast.currentTimeView != null) {
				podcast.currentTimeView.setText(milliseconds != -1 ? TimeFormatter.formatMillis(milliseconds) : "0:00");
			}
			if (podcast.audioService.isPlaying()) {
				podcast.seekBar.postDelayed(podcast.updateRunnable, 1000L);
			}
		}
	}
}
