/*
 * Keeps the Podcast17075 seek bar and current time in step with the audio service, posting
 * updateRunnable again after 1000 ms while the service is playing.
 */
package com.stream.murotal.alquran;

final class PodcastProgressUpdater4 implements Runnable {
    final Podcast17075 podcast;

    PodcastProgressUpdater4(Podcast17075 podcast17075) {
        this.podcast = podcast17075;
    }

    @Override
    public final void run() {
        // With no audio service or no seek bar, it returns without posting, which ends the update
        // loop.
        if (this.podcast.audioService != null) {
            if (this.podcast.seekBar != null) {
                int position = this.podcast.audioService.getPosition();
                // Only -1 is shown as "0:00"; every other value, 0 included, is set on the bar and
                // formatted with TimeFormatter.formatMillis.
                if (position != -1) {
                    this.podcast.seekBar.setProgress(position);
                    this.podcast.setCurrentTime(TimeFormatter.formatMillis(position));
                } else {
                    this.podcast.seekBar.setProgress(position);
                    this.podcast.setCurrentTime("0:00");
                }
                if (this.podcast.audioService.isPlaying()) {
                    this.podcast.seekBar.postDelayed(this.podcast.updateRunnable, 1000);
                }
                return;
            }
        }
    }
}
