/*
 * Moves the episode's seek bar and time label to the audio service's position, and posts
 * positionUpdater again every second while playback continues.
 */
package com.stream.murotal.alquran;

final class EpisodeProgressUpdater2
implements Runnable {
    final Podcast17060_Episode episode;

    EpisodeProgressUpdater2(Podcast17060_Episode episode) {
        this.episode = episode;
    }

    public final void run() {
        // Does nothing without a seek bar or service, or when the service is neither playing nor
        // paused.
        if (this.episode.seekBar == null || this.episode.audioService == null || !this.episode.audioService.isPlaying() && !this.episode.audioService.isPaused()) {
            return;
        }
        boolean playlistMatch = this.episode.playlist != null && this.episode.playlist.matches(this.episode.audioService.getPlaylist());
        boolean trackMatch = playlistMatch && this.episode.audioService.getTrackIndex() == this.episode.currentTrackIndex;
        // The display is only touched when the service's track is this screen's track. The re-post
        // below still runs otherwise.
        if (trackMatch) {
            int pos;
            // A position of 0 or less, for example before playback starts, shows as 0 and "0:00".
            if ((pos = this.episode.audioService.getPosition()) > 0) {
                this.episode.seekBar.setProgress(pos);
                this.episode.setCurrentTime(TimeFormatter.formatMillis(pos));
            } else {
                this.episode.seekBar.setProgress(0);
                this.episode.setCurrentTime("0:00");
            }
        }
        if (this.episode.audioService.isPlaying()) {
            // Once paused, the runnable is not posted again, so the updates stop until something
            // posts it anew.
            this.episode.seekBar.postDelayed((Runnable)this.episode.positionUpdater, 1000L);
        }
    }
}
