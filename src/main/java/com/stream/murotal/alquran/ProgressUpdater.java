/*
 * Moves the episode seek bar and time text to the player's position, then posts
 * episode.progressUpdater again after 1000 ms while playing. A paused player gets one update, and
 * the loop stops until something reposts it.
 */
package com.stream.murotal.alquran;

final class ProgressUpdater implements Runnable {
    final Podcast17058_Episode episode;

    ProgressUpdater(Podcast17058_Episode e) {
        episode = e;
    }

    @Override
    public final void run() {
        if (episode.seekBar != null && episode.audioService != null
                && (episode.audioService.isPlaying() || episode.audioService
                        .isPaused())) {
            boolean playlistMatch = episode.playlist != null
                    && episode.playlist.matches(episode.audioService.getPlaylist());

            boolean sameTrack = false;
            if (playlistMatch) {
                sameTrack = episode.audioService.getTrackIndex() == episode.currentTrackIndex;
            }
            // Only the track the player is on moves the bar, meaning the playlist matches and the
            // index is equal. A position of 0 or below shows 0 and 0:00.
            if (sameTrack) {
                int position = episode.audioService.getPosition();
                if (position > 0) {
                    episode.seekBar.setProgress(position);
                    episode.setCurrentTime(TimeFormatter.formatMillis(position));
                } else {
                    episode.seekBar.setProgress(0);
                    episode.setCurrentTime("0:00");
                }
            }
            if (episode.audioService.isPlaying()) {
                episode.seekBar.postDelayed(episode.progressUpdater, 1000L);
            }
        }
    }
}
