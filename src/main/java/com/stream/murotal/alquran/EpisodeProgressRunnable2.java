/*
 * Moves an episode screen's seek bar and elapsed time to the player position, and reposts itself
 * every second while playing. The bar moves only when the player's list and track match the
 * screen's. While paused it updates once and does not repost.
 */
package com.stream.murotal.alquran;

final class EpisodeProgressRunnable2 implements Runnable {

    final Podcast17062_Episode episode;

    EpisodeProgressRunnable2(
            final Podcast17062_Episode episode) {
        this.episode = episode;
    }

    @Override
    public final void run() {
        if (episode.seekBar != null
                && episode.audioService != null
                && (episode.audioService.isPlaying() || episode.audioService
                .isPaused())) {
            boolean seek = false;
            if (episode.playlist != null) {
                final Playlist current = episode.audioService
                        .getPlaylist();
                seek = episode.playlist.matches(current)
                        && episode.audioService
                        .getTrackIndex() == episode.currentTrackIndex;
            }

            if (seek) {
                final int position = episode.audioService
                        .getPosition();
                // A position of 0 or less resets the bar and shows 0:00.
                if (position > 0) {
                    episode.seekBar.setProgress(position);
                    final String time = TimeFormatter
                            .formatMillis(position);
                    episode.setCurrentTime(time);
                } else {
                    episode.seekBar.setProgress(0);
                    episode.setCurrentTime("0:00");
                }
            }

            // Once playback stops playing, the loop ends until progressRunnable is posted again.
            if (episode.audioService.isPlaying()) {
                episode.seekBar
                        .postDelayed(
                                episode.progressRunnable,
                                1000);
            }

        }
    }

}
