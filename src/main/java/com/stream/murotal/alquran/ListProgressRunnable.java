/*
 * Updates the list screen's seek bar and time label from the audio service position, and reposts
 * updateRunnable every 1000 ms while the service is playing.
 */
package com.stream.murotal.alquran;

final class ListProgressRunnable implements Runnable {
    final Podcast17071 podcast;

    ListProgressRunnable(Podcast17071 podcast17071) {
        this.podcast = podcast17071;
    }

    @Override
    public final void run() {
        if (this.podcast.audioService != null) {
            if (this.podcast.seekBar != null) {
                int position = this.podcast.audioService.getPosition();
                this.podcast.seekBar.setProgress(position);
                // A position of -1 is shown as 0:00, although the seek bar still receives -1.
                if (position != -1) {
                    this.podcast.setCurrentTime(TimeFormatter.formatMillis(position));
                } else {
                    this.podcast.setCurrentTime("0:00");
                }
                // Once playback stops, nothing is reposted, so the updates end until
                // updateRunnable is posted again.
                if (this.podcast.audioService.isPlaying()) {
                    this.podcast.seekBar.postDelayed(this.podcast.updateRunnable, 1000);
                    return;
                }
                return;
            }
        }
    }
}
