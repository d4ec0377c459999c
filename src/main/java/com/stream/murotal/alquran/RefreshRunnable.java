/*
 * Updates a Podcast17059 seek bar and time text from the player position, and posts updateRunnable
 * again after 1000 ms while playing. With no service or no seek bar it does nothing.
 */
package com.stream.murotal.alquran;

final class RefreshRunnable implements Runnable {
    final Podcast17059 podcast;

    RefreshRunnable(Podcast17059 p) {
        podcast = p;
    }

    @Override
    public final void run() {
        if (podcast.audioService == null) {
            return;
        }
        if (podcast.seekBar != null) {
            int position = podcast.audioService.getPosition();
            // A position of -1 is written to the bar as is, and the text shows 0:00.
            if (position != -1) {
                podcast.seekBar.setProgress(position);
                podcast.setCurrentTimeText(TimeFormatter.formatMillis(position));
            } else {
                podcast.seekBar.setProgress(position);
                podcast.setCurrentTimeText("0:00");
            }

            if (podcast.audioService.isPlaying()) {
                podcast.seekBar.postDelayed(podcast.updateRunnable, 1000L);
            }
        }
    }
}
