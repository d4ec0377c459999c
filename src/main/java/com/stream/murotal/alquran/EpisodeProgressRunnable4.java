/*
 * Refreshes the episode seek bar and time text from the audio service while it is playing or
 * paused, and posts episode.progressUpdater again after 1000 ms while playing.
 */
package com.stream.murotal.alquran;

final class EpisodeProgressRunnable4 implements Runnable {
	final Podcast17067_Episode episode;
	
	EpisodeProgressRunnable4(Podcast17067_Episode episode) {
		this.episode = episode;
	}
	
	@Override
	public final void run() {
		if (episode.seekBar != null && 
				episode.audioService != null && 
				(episode.audioService.isPlaying() || 
						episode.audioService.isPaused())) {
	    	boolean isSame = (episode.playlist != null) && 
	    						episode.playlist.matches(episode.audioService.getPlaylist());
	    	// The bar is only moved when the service is on this screen's track of the same
	    	// playlist; otherwise it is left as is, but rescheduling below still happens.
	    	boolean sameIndex = isSame && episode.audioService.getTrackIndex() == episode.currentTrack;
	    	
	    	if (sameIndex) {
		    	int position = episode.audioService.getPosition();
		    	
		    	// A position of 0 or less shows as progress 0 and "0:00".
		    	if (position > 0) {
		    		episode.seekBar.setProgress(position);
		    		episode.setCurrentTime(TimeFormatter.formatMillis(position));
		    	}
		    	else {
		    		episode.seekBar.setProgress(0);
		    		episode.setCurrentTime("0:00");
		    	}
	    	}
	    	
	    	if (episode.audioService.isPlaying()) {
	    		episode.seekBar.postDelayed(episode.progressUpdater, 1000);
	    	}
		}
	}
}
