/*
 * Refreshes the playlist screen's seek bar and current time from the playback service, and posts
 * itself again each second while playing.
 */
package com.stream.murotal.alquran;

final class PlaylistProgressRunnable2 implements Runnable {
    final Podcast17073 podcast;

    PlaylistProgressRunnable2(Podcast17073 podcast) {
        this.podcast = podcast;
    }

    /**
     * Updates SeekBar progress from within a handler
     */
    @Override
    public final void run() {
        if (podcast.audioService != null) {
            if (podcast.seekBar != null) {
                int current = podcast.audioService.getPosition();
                // A position of -1 is passed to the bar as it is, and the text shows 0:00.
                if (current != -1) {
                    podcast.seekBar.setProgress(current);
                    podcast.setCurrentTimeText(TimeFormatter.formatMillis(current));
                } else {
					/* taking into account that playback may stop */
                    podcast.seekBar.setProgress(current);
                    podcast.setCurrentTimeText("0:00");
                }

                // It posts itself again only while playing, so pausing or stopping ends the loop
                // after one last refresh.
                if (podcast.audioService.isPlaying()) {
                    podcast.seekBar.postDelayed(this.podcast.progressUpdater, 1000);
                }
            }
        }
    }
}
