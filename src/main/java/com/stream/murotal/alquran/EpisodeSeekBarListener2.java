package com.stream.murotal.alquran;

import android.widget.SeekBar;

/**
 * Handles user drags on the episode seek bar. It seeks the service only when the service is on the
 * shown track, always updates the time text, and stores the dragged position in the cache under
 * the current URL.
 */
final class EpisodeSeekBarListener2 implements SeekBar.OnSeekBarChangeListener {
	final Podcast17067_Episode episode;
	
	EpisodeSeekBarListener2(Podcast17067_Episode episode) {
		this.episode = episode;
	}
	
    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
	    // Changes made in code, such as those from EpisodeProgressRunnable4, arrive with fromUser
	    // false and are ignored; nothing happens without a bound audio service.
	    if (fromUser && episode.audioService != null) {
	    	boolean isSame = (episode.playlist != null) && 
	        	episode.playlist.matches(episode.audioService.getPlaylist());
	    	boolean sameIndex = isSame && episode.audioService.getTrackIndex() == episode.currentTrack;
	
			if (sameIndex)
				episode.audioService.seekTo(progress);
	
			episode.setCurrentTime(TimeFormatter.formatMillis(progress));
	
			// Stored even when no seek happened, so a drag on a track the service isn't playing
			// still records a position for it.
			if (episode.audioCache != null)
				episode.audioCache.putInt(episode.getCurrentUrl(), progress);
	    }
   }
    
    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    	;
    }
    
    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    	;
    }
}
