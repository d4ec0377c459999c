/*
 * Moves the playlist screen's seek bar and time label to the audio service's position. It re-posts
 * updateRunnable to run again a second later.
 */
package com.stream.murotal.alquran;

final class PlaylistProgressUpdater2
implements Runnable {
    final Podcast17061 podcast;

    PlaylistProgressUpdater2(Podcast17061 podcast) {
        this.podcast = podcast;
    }

    public final void run() {
        int pos;
        if (this.podcast.audioService == null) {
            return;
        }
        if (this.podcast.seekBar != null) {
            pos = this.podcast.audioService.getPosition();
            // A position of -1 is passed to the seek bar unchanged, while the label shows "0:00".
            if (pos != -1) {
                this.podcast.seekBar.setProgress(pos);
                this.podcast.setCurrentTimeText(TimeFormatter.formatMillis(pos));
            } else {
                this.podcast.seekBar.setProgress(pos);
                this.podcast.setCurrentTimeText("0:00");
            }
            // Re-posts every 1000 ms while playing. With no seek bar it stops.
            if (this.podcast.audioService.isPlaying()) {
                this.podcast.seekBar.postDelayed((Runnable)this.podcast.updateRunnable, 1000L);
            }
        }
    }
}
