/*
 * Same ticker for Podcast17068. It writes the position to the seek bar and to setTimeText, and
 * re-posts updateRunnable every 1000 ms while the player is playing.
 */
package com.stream.murotal.alquran;

final class ProgressTicker2 implements Runnable {
    final Podcast17068 podcast;

    ProgressTicker2(Podcast17068 paramPodcast17068) {
        this.podcast = paramPodcast17068;
    }

    @Override
    public final void run() {
        if (this.podcast.audioService != null)
            if (this.podcast.seekBar == null) {
                Podcast17068 localPodcast17068_1 = this.podcast;
            } else {
                int i = this.podcast.audioService.getPosition();
                // Position -1 sets the bar to -1 and shows 0:00. Unlike EpisodeProgressTask, 0 is
                // formatted normally here.
                if (i != -1) {
                    this.podcast.seekBar.setProgress(i);
                    this.podcast.setTimeText(TimeFormatter.formatMillis(i));
                } else {
                    this.podcast.seekBar.setProgress(i);
                    this.podcast.setTimeText("0:00");
                }
                // Keep ticking only while playback is running
                if (this.podcast.audioService.isPlaying())
                    this.podcast.seekBar.postDelayed(this.podcast.updateRunnable, 1000L);
            }
    }
}
