/*
 * Seek bar listener for the episode screen that acts only on user drags while the audio service is
 * bound.
 */
package com.stream.murotal.alquran;

import android.widget.SeekBar;

final class EpisodeSeekBarListener3 implements SeekBar.OnSeekBarChangeListener {
	final Podcast17069_Episode episode;

	EpisodeSeekBarListener3(Podcast17069_Episode episode) {
		this.episode = episode;
	}

	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		if (fromUser && episode.audioService != null) {
			boolean loadedPlaylist = episode.playlist != null && episode.playlist.matches(episode.audioService.getPlaylist());
			if (loadedPlaylist && episode.audioService.getTrackIndex() == episode.trackIndex) {
				// The player seeks only when it holds this playlist on this track. The time text
				// and the stored position for the current URI are updated either way.
				episode.audioService.seekTo(progress);
			}

			episode.setCurrentTimeText(TimeFormatter.formatMillis(progress));
			if (episode.cacheService != null) {
				episode.cacheService.putInt(episode.getCurrentUri(), progress);
			}
		}
	}

	@Override
	public final void onStartTrackingTouch(SeekBar seekBar) { }

	@Override
	public final void onStopTrackingTouch(SeekBar seekBar) { }
}
