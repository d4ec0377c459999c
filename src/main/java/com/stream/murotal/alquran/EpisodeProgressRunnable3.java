/*
 * Polls the audio service to move Podcast17066_Episode's seek bar and time text, reposting
 * progressUpdater each second while playback runs.
 */
package com.stream.murotal.alquran;

final class EpisodeProgressRunnable3
implements Runnable {

    final Podcast17066_Episode episode;

    EpisodeProgressRunnable3(Podcast17066_Episode podcast17066_episode) {
        this.episode = podcast17066_episode;
    }

    @Override
    public void run() {
        boolean isCurrentPlaylist;
        // With no seek bar or service, or a player that is neither playing nor paused, nothing is
        // drawn and nothing is reposted, which ends the loop.
        if(this.episode.seekBar == null || this.episode.audioService == null || !this.episode.audioService.isPlaying() && !this.episode.audioService.isPaused()) return;
        if(this.episode.playlist != null && this.episode.playlist.matches(this.episode.audioService.getPlaylist())) {
            isCurrentPlaylist = true;
        } else {
            isCurrentPlaylist = false;
        }
        boolean currentTrackPlaying;
        // The display follows the player only when it is on this episode's track in the same
        // playlist; for another track it is left alone, but polling goes on.
        if(isCurrentPlaylist && this.episode.audioService.getTrackIndex() == this.episode.currentTrack) {
            currentTrackPlaying = true;
        } else {
            currentTrackPlaying = false;
        }
        if(currentTrackPlaying) {
            int current = this.episode.audioService.getPosition();
            // Example: a position of 65000 ms is shown through TimeFormatter.formatMillis; zero or
            // less resets the bar to 0 and shows 0:00.
            if(current > 0) {
                this.episode.seekBar.setProgress(current);
                this.episode.setCurrentTimeText(TimeFormatter.formatMillis(current));
            } else {
                this.episode.seekBar.setProgress(0);
                this.episode.setCurrentTimeText("0:00");
            }
        }
        // Keep polling once a second while playback continues
        if(this.episode.audioService.isPlaying()) {
            // The field progressUpdater is posted rather than this instance; a paused player gets
            // one update and no repost.
            this.episode.seekBar.postDelayed(this.episode.progressUpdater, 1000L);
            return;
        }
    }
}
