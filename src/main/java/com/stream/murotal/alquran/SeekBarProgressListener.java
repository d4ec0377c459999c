/*
 * Handles user drags on the episode seek bar. It seeks the player only when the player is on this
 * episode's track. It always updates the time text and stores the dragged position in the cache
 * service under the current uri.
 */
package com.stream.murotal.alquran;

import android.widget.SeekBar;

final class SeekBarProgressListener implements SeekBar.OnSeekBarChangeListener {
    final Podcast17058_Episode episode;

    SeekBarProgressListener(Podcast17058_Episode e) {
        episode = e;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress,
            boolean fromUser) {
        if (fromUser) {
            // Programmatic progress changes are ignored entirely, and so is any change while no
            // audio service is bound. Example: dragging to 30000 while the player is on another
            // track seeks nothing, but shows that time and stores 30000.
            if (episode.audioService != null) {
                boolean playlistMatch = episode.playlist != null
                        && episode.playlist
                                .matches(episode.audioService.getPlaylist());

                boolean sameTrack = false;
                if (playlistMatch) {
                    sameTrack = episode.audioService.getTrackIndex() == episode.currentTrackIndex;
                }

                if (sameTrack) {
                    episode.audioService.seekTo(progress);
                }

                episode.setCurrentTime(TimeFormatter.formatMillis(progress));

                if (episode.cacheService != null) {
                    String currentUri = episode.getCurrentUri();
                    episode.cacheService.putInt(currentUri, progress);
                }
            }
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
