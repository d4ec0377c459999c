package com.stream.murotal.alquran;

/**
 * Runnable that updates the progress bar with the current audio item's progress
 */
final class EpisodeProgressUpdater6 implements Runnable
{
	final Podcast17077_Episode episode;
	
	EpisodeProgressUpdater6(Podcast17077_Episode episode) {
		this.episode = episode;
	}

	@Override
    public final void run()
    {
    	if (episode.seekBar != null)
    	{
        	if (episode.audioService != null)
        	{
	    		// When stopped, neither the bar nor the time changes and nothing is reposted,
	    		// which ends the cycle.
	    		if (episode.audioService.isPlaying() || episode.audioService.isPaused())
	    		{
	    			// Is this activity playing the playlist we're listening to and the current track for the playlist?
	    			boolean isPlayingPlaylist = ((episode.playlist != null) && (episode.playlist.matches(episode.audioService.getPlaylist())));
    	
	    			// Yes -- are we currently playing this track?
	    			if ((isPlayingPlaylist) && (episode.audioService.getTrackIndex() == episode.currentTrackIndex))
	    			{
	    				// Yes -- update the progress
		    	        final int pos = episode.audioService.getPosition();
		    	        // Zero or negative positions, such as -1, show progress 0 and "0:00".
		    	        if (pos > 0)
		    	        {
		    	        	episode.seekBar.setProgress(pos);
		    	        	episode.setCurrentTime(TimeFormatter.formatMillis(pos));
		    	        }
		    	        else
		    	        {
		    	        	episode.seekBar.setProgress(0);
		    	        	episode.setCurrentTime("0:00");
		    	        }
	    			}
		    		
	    	        // Reschedule another run
	    	        if (episode.audioService.isPlaying())
	    	        {
	    	        	// Reposts every 1000 ms while playing, even while another track plays, so
	    	        	// updates resume once this track is current. A pause ends the chain.
	    	        	episode.seekBar.postDelayed(episode.progressUpdater, 1000);
	    	        }
	    		}
        	}
    	}
    }
}
