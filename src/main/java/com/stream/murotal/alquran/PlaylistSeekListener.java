/*
 * Handles user drags on the seek bar of a Podcast17063_Episode screen. It seeks only when the
 * player is on that screen's list and track, shows the new time, and records the position in the
 * cache under the current URI.
 */
package com.stream.murotal.alquran;

import android.widget.SeekBar;

final class PlaylistSeekListener implements
        SeekBar.OnSeekBarChangeListener {

    final Podcast17063_Episode episode;

    PlaylistSeekListener(final Podcast17063_Episode episode) {
        this.episode = episode;
    }

    @Override
    public final void onProgressChanged(final SeekBar view,
                                        final int progress, final boolean fromUser) {
        // Only user changes act, so progress set in code never triggers a seek. Without a player
        // nothing happens, and the cache write is skipped too.
        if (fromUser) {
            if (episode.audioService != null) {

                boolean seek = false;
                if (episode.playlist != null) {
                    final Playlist current = episode.audioService
                            .getPlaylist();
                    seek = episode.playlist.matches(current)
                            && episode.audioService
                            .getTrackIndex() == episode.currentTrack;
                }
                if (seek) {
                    episode.audioService.seekTo(progress);
                }
                final String current = TimeFormatter.formatMillis(progress);
                episode.setCurrentTime(current);

                if (episode.audioCache != null) {
                    final String key = episode.getCurrentUri();
                    episode.audioCache.putInt(key, progress);
                }

            }
        }
    }

    @Override
    public final void onStartTrackingTouch(final SeekBar view) {
    }

    @Override
    public final void onStopTrackingTouch(final SeekBar view) {
    }

}
