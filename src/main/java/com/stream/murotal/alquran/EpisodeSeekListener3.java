/*
 * Seek-bar listener for the Podcast17065_Episode screen that reacts only to user drags while a
 * player is bound. The label always follows the drag. The player seeks only when it is on this
 * screen's playlist and track. The position is saved in the cache service under the current URL.
 */
package com.stream.murotal.alquran;

import android.widget.SeekBar;

final class EpisodeSeekListener3 implements SeekBar.OnSeekBarChangeListener {

    final Podcast17065_Episode episode;

    EpisodeSeekListener3(Podcast17065_Episode activity) {
        episode = activity;
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
        // Empty
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
        // Empty
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser && episode.audioService != null) {
            boolean isCurrentTrack = (episode.playlist != null
                    && episode.playlist.matches(episode.audioService.getPlaylist())
                    && episode.audioService.getTrackIndex() == episode.currentTrack);

            if (isCurrentTrack) {
                episode.audioService.seekTo(progress);
            }

            String currentTimeLabel = TimeFormatter.formatMillis(progress);
            episode.setCurrentTime(currentTimeLabel);
            if (episode.audioCacheService != null) {
                String url = episode.getCurrentUrl();
                // The position is saved even when the player is on another track. For example,
                // dragging to 90000 stores 90000 for this URL.
                episode.audioCacheService.putInt(url, progress);
            }
        }
    }
}
