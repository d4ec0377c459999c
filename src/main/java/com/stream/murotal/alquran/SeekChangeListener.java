/*
 * Handles the user's drags on the episode screen's seek bar. When the audio service is bound, it
 * seeks only if the service plays this screen's playlist at the same track index, shows the
 * dragged time, and saves the position in the cache service under the current URI.
 */
package com.stream.murotal.alquran;

import android.widget.SeekBar;

/**
 * Listener for the main SeekBar, handles track seeking by user and updates elapsed time display
 */
final class SeekChangeListener implements SeekBar.OnSeekBarChangeListener 
{
	final Podcast17078_Episode episode;
	
	SeekChangeListener(Podcast17078_Episode episode)
	{
		this.episode = episode;
	}
	
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) 
	{
		
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) 
	{
		
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
	{
		// Progress set by code (fromUser false) is ignored, so programmatic setProgress calls
		// neither seek nor save.
		if (fromUser && episode.audioService != null)
		{
			boolean isActive = (episode.playlist != null && episode.playlist.matches(episode.audioService.getPlaylist()));
			boolean isCurrent = (isActive && episode.audioService.getTrackIndex() == episode.currentTrackIndex);
			if (isCurrent)
			{
				episode.audioService.seekTo(progress);
			}
			
			String formatted = TimeFormatter.formatMillis(progress);
			episode.setCurrentTimeText(formatted);
			
			if (episode.cacheService != null)
			{
				// The position is saved even when another track is playing; dragging to 90000
				// stores 90000 and shows 1:30.
				episode.cacheService.putInt(episode.getCurrentUri(), progress);
			}
		}
	}
}
