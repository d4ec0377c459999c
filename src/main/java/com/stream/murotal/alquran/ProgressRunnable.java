/*
 * Polls the audio service to move Podcast17066's seek bar and time text every second while
 * playing; with no service bound it does nothing.
 */
package com.stream.murotal.alquran;

final class ProgressRunnable
implements Runnable {

    final Podcast17066 podcast;

    ProgressRunnable(Podcast17066 podcast17066) {
        this.podcast = podcast17066;
    }

    @Override
    public void run() {
        if(this.podcast.audioService != null) {
            if(this.podcast.seekBar != null) {
                int position = this.podcast.audioService.getPosition();
                // A position of -1 is still written to the bar, but the text shows 0:00 instead of
                // a formatted time.
                if(position != -1) {
                    this.podcast.seekBar.setProgress(position);
                    this.podcast.setCurrentTime(TimeFormatter.formatMillis(position));
                } else {
                    this.podcast.seekBar.setProgress(position);
                    this.podcast.setCurrentTime("0:00");
                }
            } else {
                // Without a seek bar polling stops.
                return;
            }
            // Posts refreshRunnable, so polling stops after the first run in which the player is
            // not playing.
            if(this.podcast.audioService.isPlaying()) {
                this.podcast.seekBar.postDelayed(this.podcast.refreshRunnable, 1000L);
                return;
            }
            return;
        }
    }
}
