package com.stream.murotal.alquran;

import android.widget.SeekBar;

final class ProgressSeekListener2 implements SeekBar.OnSeekBarChangeListener
{
	final Podcast17077_Episode episode;
	
	ProgressSeekListener2(Podcast17077_Episode episode) {
		this.episode = episode;
	}

	@Override
	public final void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser)
	{
		// Only user drags act. Progress set by code, such as the progress updater, does not seek
		// or store a position.
		if (fromUser)
		{
			if (episode.audioService != null)
			{
				// User has moved seek slider -- Is the playlist playing this episode?
				boolean isPlayingPlaylist = ((episode.playlist != null) && (episode.playlist.matches(episode.audioService.getPlaylist())));

				// Yes -- are we currently playing this track?
				if ((isPlayingPlaylist) && (episode.audioService.getTrackIndex() == episode.currentTrackIndex))
				{
					// Yes -- seek to the new position
					episode.audioService.seekTo(progress);
				}

				// Update the current playback time display
				episode.setCurrentTime(TimeFormatter.formatMillis(progress));

				// Store the new position in the cache service
				if (episode.audioCache != null)
                {
                    // Stored under getCurrentUri(), so it is the position later read back for this
                    // episode's track.
                    episode.audioCache.putInt(episode.getCurrentUri(), progress);
                }
			}
		}
	}


	@Override
	public final void onStartTrackingTouch(SeekBar seekBar)
	{
	}


	@Override
	public final void onStopTrackingTouch(SeekBar seekBar)
	{
	}
}
