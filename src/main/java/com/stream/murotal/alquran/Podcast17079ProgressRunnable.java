package com.stream.murotal.alquran;

import android.widget.TextView;

/**
 * Moves the list's seek bar and elapsed time with the player, once a second while it plays.
 */
final class Podcast17079ProgressRunnable implements Runnable {
	final Podcast17079 podcast;

	Podcast17079ProgressRunnable(Podcast17079 podcast) {
		this.podcast = podcast;
	}

	@Override
	public void run() {
		if (podcast.audioService != null && podcast.seekBar != null) {
			int pos = podcast.audioService.getPosition();
			podcast.seekBar.setProgress(pos);
			if (podcast.currentTimeView == null) {
				podcast.currentTimeView = (TextView) podcast.findViewById(R.id.time_current);
			}
			// A position of -1 shows 0:00 instead of a formatted time.
			if (podcast.currentTimeView != null) {
				podcast.currentTimeView.setText(pos != -1 ? TimeFormatter.formatMillis(pos) : "0:00");
			}
			if (podcast.audioService.isPlaying()) {
				podcast.seekBar.postDelayed(podcast.positionUpdater, 1000);
			}
		}
	}
}
