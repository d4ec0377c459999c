/*
 * Handles user drags on a podcast episode seek bar. It seeks the player when the player holds this
 * screen's track, updates the time text, and stores the dragged position in the cache under the
 * current URI.
 */
package com.stream.murotal.alquran;

import android.widget.SeekBar;

final class PodcastSeekListener implements SeekBar.OnSeekBarChangeListener {
	final Podcast17074_Episode episode;

	PodcastSeekListener(Podcast17074_Episode paramPodcast17074_Episode) {
		episode = paramPodcast17074_Episode;
	}

    @Override
    public void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser) {
        // Programmatic progress changes are ignored. With the player unbound, nothing happens,
        // including the cache write.
        if (fromUser && episode.audioService != null) {
            // Only seek if the audioService contains our current track
            boolean playlistEquals =
                    episode.playlist != null && episode.playlist.matches(episode.audioService.getPlaylist());
            if (playlistEquals && episode.audioService.getTrackIndex() == episode.currentTrack) {
                episode.audioService.seekTo(progress);
            }

            // Text and cache are updated even when the player is on another track, so the dragged
            // position is recorded against this track's URI.
            episode.setCurrentTimeText(TimeFormatter.formatMillis(progress));

            if (episode.cacheService != null) {
                episode.cacheService.putInt(episode.getCurrentUri(), progress);
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekbar) { }

    @Override
    public void onStopTrackingTouch(SeekBar seekbar) { }

}
