/*
 * Self-rescheduling Runnable that copies the audio service's position into the playlist screen's
 * seek bar and time label once a second while playback runs.
 */
package com.stream.murotal.alquran;

/**
 * Runnable that updates the progress bar with the current audio item's progress
 */
final class PlaylistProgressUpdater3 implements Runnable
{
	final Podcast17078 podcast;


	PlaylistProgressUpdater3(Podcast17078 podcast) {
		this.podcast = podcast;
	}
	
	@Override
    public final void run()
    {
    	if (podcast.audioService != null)
    	{
        	if (podcast.seekBar != null)
        	{
    	        final int pos = podcast.audioService.getPosition();
    	        
    	        // A -1 from getPosition goes to the seek bar unchanged and the label reads 0:00;
    	        // any other value, including 0, is formatted by TimeFormatter.
    	        if (pos != -1)
    	        {
    	        	podcast.seekBar.setProgress(pos);
    	        	podcast.setCurrentTime(TimeFormatter.formatMillis(pos));
    	        }
    	        else
    	        {
    	        	podcast.seekBar.setProgress(pos);
    	        	podcast.setCurrentTime("0:00");
    	        }
    	        
    	        // Reschedule another run
    	        if (podcast.audioService.isPlaying())
    	        {
    	        	// Reposts the podcast's updateRunnable after 1000 ms; when the service isn't
    	        	// playing, nothing is posted and the updates stop.
    	        	podcast.seekBar.postDelayed(podcast.updateRunnable, 1000);
    	        }
        	}
    	}
    }
}
