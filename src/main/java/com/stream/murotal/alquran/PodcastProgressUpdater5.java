/*
 * Self-rescheduling Runnable that mirrors the audio service's playback position into the podcast
 * screen's seek bar and time label every second while audio plays.
 */
package com.stream.murotal.alquran;

/**
 * Runnable that updates the progress bar with the current audio item's progress
 */
final class PodcastProgressUpdater5 implements Runnable {
    final Podcast17077 podcast;

    PodcastProgressUpdater5(final Podcast17077 podcast) {
        this.podcast = podcast;

            }
    
    @Override
	public final void run() {
        if (podcast.audioService != null) {
            if (podcast.seekBar != null) {
                final int pos = podcast.audioService.getPosition();
                // Only -1 is special-cased: the bar gets -1 as is and the label shows 0:00, while
                // 0 or any other position is formatted, for example by TimeFormatter.formatMillis.
                if (pos != -1) {
                    podcast.seekBar.setProgress(pos);
                    podcast.setCurrentTime(TimeFormatter.formatMillis(pos));
                } else {
                    podcast.seekBar.setProgress(pos);
                    podcast.setCurrentTime("0:00");
                }

                // Reschedule another run
                if (podcast.audioService.isPlaying()) {
                    // Reposts pendingRunnable after 1000 ms only while playing; a paused or
                    // stopped service ends the chain.
                    podcast.seekBar.postDelayed(podcast.pendingRunnable, 1000);
                }
            }
            else {
            }
        }
    }
}
