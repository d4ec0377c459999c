package com.stream.murotal.alquran;

import android.widget.SeekBar;

/**
 * Applies user drags on Podcast17064's player screen's seek bar to playback and saves the dragged
 * position in the cache for the shown track.
 */
final class Podcast17064SeekBarListener implements SeekBar.OnSeekBarChangeListener {
	final Podcast17064_Episode episode;

	Podcast17064SeekBarListener(Podcast17064_Episode episode) {
		this.episode = episode;
	}

	/** The player is seeked only when it is on this screen's list at the shown track. */
	@Override
	public void onProgressChanged(SeekBar view, int progress, boolean fromUser) {
		if (fromUser && episode.audioService != null) {
			if (episode.playlist != null && episode.playlist.matches(episode.audioService.getPlaylist())
					&& episode.audioService.getTrackIndex() == episode.currentTrack) {
				episode.audioService.seekTo(progress);
			}
			episode.setCurrentTime(TimeFormatter.formatMillis(progress));
			if (episode.audioCacheService != null) {
				episode.audioCacheService.putInt(episode.getCurrentUrl(), progress);
			}
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar view) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar view) {
	}
}
