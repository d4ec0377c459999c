package com.stream.murotal.alquran;

/**
 * Updates the progress bar and schedules the next update while playing.
 */
final class PodcastProgressTask implements Runnable {
	final Podcast17070 podcast;

	PodcastProgressTask(Podcast17070 podcast) {
		this.podcast = podcast;
	}

	@Override
	public final void run() {
		// Without a service or a seek bar nothing is updated or rescheduled.
		if (podcast.audioService != null) {
			if (podcast.seekBar != null) {
				// Update progress
				int position = podcast.audioService.getPosition();
				// A position of -1 shows 0:00 in the label.
				if (position != -1) {
					podcast.seekBar.setProgress(position);
					podcast.setCurrentTime(TimeFormatter.formatMillis(position));
				}
				else {
					podcast.seekBar.setProgress(position);
					podcast.setCurrentTime("0:00");
				}

				// If playing, schedule next update
				if (podcast.audioService.isPlaying()) {
					podcast.seekBar.postDelayed(podcast.deferredRunnable, 1000);
				}
			}
		}
	}
}
