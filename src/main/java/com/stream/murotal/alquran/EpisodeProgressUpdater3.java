/*
 * Self-rescheduling runnable that moves the episode screen's seek bar and time label to the
 * player's position. It acts only while the player is playing or paused. It writes the position
 * only when the player is on this screen's playlist and track. While playback continues it reposts
 * episode.progressUpdater on the seek bar one second later, so pausing ends the loop.
 */
package com.stream.murotal.alquran;

final class EpisodeProgressUpdater3 implements Runnable {

    final Podcast17064_Episode episode;

    EpisodeProgressUpdater3(Podcast17064_Episode activity) {
        episode = activity;
    }

    @Override
    public final void run() {
        if (episode.seekBar != null && episode.audioService != null) {
            boolean isPlaying = (episode.audioService.isPlaying()
                    || episode.audioService.isPaused());
            if (isPlaying) {
                boolean isCurrentTrack = (episode.playlist != null
                        && episode.playlist.matches(episode.audioService.getPlaylist()));
                if (isCurrentTrack && episode.audioService.getTrackIndex() == episode.currentTrack) {
                    int progress = episode.audioService.getPosition();
                    // A position of 0 or below shows the bar at 0 and the label as 0:00 without
                    // formatting; for example, 65000 would be formatted by TimeFormatter instead.
                    if (progress > 0) {
                        episode.seekBar.setProgress(progress);
                        String currentTimeLabel = TimeFormatter.formatMillis(progress);
                        episode.setCurrentTime(currentTimeLabel);
                    } else {
                        episode.seekBar.setProgress(0);
                        episode.setCurrentTime("0:00");
                    }
                }

                if (episode.audioService.isPlaying()) {
                    episode.seekBar.postDelayed(episode.progressUpdater, 1000);
                }
            }
        }
    }
}
