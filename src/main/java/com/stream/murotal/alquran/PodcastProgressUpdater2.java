/*
 * Self-rescheduling runnable that copies the player's position into the list screen's seek bar and
 * time label, reposting itself every second while playing. A position of -1 shows 0:00 but still
 * passes -1 to the seek bar; any other value is formatted. Without a seek bar it only refreshes
 * the options menu.
 */
package com.stream.murotal.alquran;

final class PodcastProgressUpdater2 implements Runnable {

    final Podcast17065 podcast;

    PodcastProgressUpdater2(Podcast17065 activity) {
        podcast = activity;
    }

    @Override
    public final void run() {
        if (podcast.audioService != null) {
            if (podcast.seekBar != null) {
                int progress = podcast.audioService.getPosition();
                if (progress != -1) {
                    podcast.seekBar.setProgress(progress);
                    String currentTimeLabel = TimeFormatter.formatMillis(progress);
                    if (podcast.currentTimeView != null) podcast.currentTimeView.setText(currentTimeLabel);
                } else {
                    podcast.seekBar.setProgress(progress);
                    if (podcast.currentTimeView != null) podcast.currentTimeView.setText("0:00");
                }

                if (podcast.audioService.isPlaying()) {
                    podcast.seekBar.postDelayed(podcast.refreshRunnable, 1000);
                }
            } else {
                podcast.invalidateOptionsMenu();
            }
        }
    }
}
