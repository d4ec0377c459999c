/*
 * Seek bar listener that reacts only to changes made by the user. It seeks the player when the
 * player is on this screen's track, shows the new time, and saves the position under the current
 * URL in the cache service.
 */
package com.stream.murotal.alquran;

import android.widget.SeekBar;

final class Podcast17079EpisodeSeekListener implements SeekBar.OnSeekBarChangeListener {

	final Podcast17079_Episode episode;
	
	Podcast17079EpisodeSeekListener(final Podcast17079_Episode episode) {
		
		this.episode = episode;
		
	}
	
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {

		if (fromUser && episode.audioService != null) {

            boolean sameList = (episode.playlist != null && episode.playlist.matches(episode.audioService.getPlaylist()));
            
            boolean matchPos = (sameList && episode.audioService.getTrackIndex() == episode.currentTrack);
            
            // The player is only moved when it holds this list at currentTrack; otherwise only the
            // time text and the saved position change.
            if (matchPos)
            	episode.audioService.seekTo(progress);
            
        	episode.setCurrentTime(TimeFormatter.formatMillis(progress));
        	
        	if (episode.audioCacheService != null)
        		episode.audioCacheService.putInt(episode.getCurrentUrl(), progress);
            
		}
		
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}

}
