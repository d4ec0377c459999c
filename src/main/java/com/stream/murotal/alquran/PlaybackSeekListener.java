/*
 * Applies user drags of the episode seek bar. It seeks the playback service when the service is on
 * this screen's track, updates the time text and stores the position in the cache.
 */
package com.stream.murotal.alquran;

import android.widget.SeekBar;

final class PlaybackSeekListener implements SeekBar.OnSeekBarChangeListener {
    final Podcast17072_Episode episode;

    PlaybackSeekListener(Podcast17072_Episode episode) {
        this.episode = episode;
    }

    /**
     * Handles SeekBar progress changed callback
     */
    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromTouch) {
		// Changes made in code, such as setProgress from the progress updater, arrive with
		// fromTouch false and are ignored, so they neither seek nor write back.
		if (!fromTouch) {
			return;
		}

		if (this.episode.audioService != null) {
			boolean current = (this.episode.playlist != null)
					&& (this.episode.playlist.matches(this.episode.audioService.getPlaylist()));
			boolean romanized = current ? (this.episode.audioService.getTrackIndex() == this.episode.currentTrackIndex) : false;

			if (romanized) {
				this.episode.audioService.seekTo(progress);
			}

			this.episode.setCurrentTime(TimeFormatter.formatMillis(progress));

			if (this.episode.audioCacheService != null) {
				// The position is saved under the current URL even when no seek happened, for
				// example while another track plays.
				this.episode.audioCacheService.putInt(this.episode.getCurrentUrl(), progress);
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
