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
				int currentPosition = podcast.audioService.getCurrentPosition();
				// A position of -1 shows the label as 0:00; any other value is formatted as a
				// time.
				if (currentPosition != -1) {
					podcast.seekBar.setProgress(currentPosition);
					Podcast17074.access$6000(podcast, Podcast17074.access$2800(currentPosition));
				}
				else {
					podcast.seekBar.setProgress(currentPosition);
					Podcast17074.access$6000(podcast, "0:00");
				}

				if (podcast.audioService.isPlaying()) {
					// Update again in one second while playing
					podcast.seekBar.postDelayed(podcast.refreshRunnable, 1000);
				}
			}
            else {
                // With no seek bar, access$3100 runs instead and no update is rescheduled.
                Podcast17074.access$3100();
            }
		}
	}
}
