/*
 * Moves the playlist screen's seek bar and time text to the player position, and reposts
 * refreshRunnable every second while playing. With a player bound but no seek bar, it refreshes
 * the options menu instead.
 */
package com.stream.murotal.alquran;

final class PlaylistProgressRunnable implements Runnable {
    final Podcast17063 podcast;

    PlaylistProgressRunnable(final Podcast17063 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void run() {
        if (podcast.audioService != null) {
            if (podcast.seekBar != null) {
                final int position = podcast.audioService
                        .getPosition();
                // A position of -1 shows 0:00, but the bar still receives -1; any other value,
                // including 0, is formatted.
                if (position != -1) {
                    podcast.seekBar.setProgress(position);
                    final String time = Podcast17063
                            .formatTime(position);
                    podcast.setCurrentTimeText(time);
                } else {
                    podcast.seekBar.setProgress(position);
                    podcast.setCurrentTimeText("0:00");
                }

                // The loop ends as soon as the player is not playing.
                if (podcast.audioService.isPlaying()) {
                    podcast.seekBar
                            .postDelayed(
                                    podcast.refreshRunnable,
                                    1000);
                }
            } else {
                podcast.invalidateOptionsMenu();
            }
        }
    }

}
