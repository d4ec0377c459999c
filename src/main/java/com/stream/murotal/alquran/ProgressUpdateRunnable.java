/*
 * Refreshes the activity's progress bar and time text from the audio service, and posts
 * updateRunnable again after 1000 ms while the service is playing.
 */
package com.stream.murotal.alquran;

final class ProgressUpdateRunnable implements Runnable {
	final Podcast17067 activity;
	
	ProgressUpdateRunnable(Podcast17067 activity) {
		this.activity = activity;
	}
	
	@Override
	public final void run() {
		if (activity.audioService != null) {
			if (activity.progressBar != null) {
		    	int position = activity.audioService.getPosition();
	    		
		    	// A position of -1 sets the bar to -1 with "0:00"; every other value, including 0,
		    	// is formatted by TimeFormatter.
		    	if (position != -1) {
		    		activity.progressBar.setProgress(position);
		    		activity.setCurrentTime(TimeFormatter.formatMillis(position));
		    	}	
		    	else {
		    		activity.progressBar.setProgress(position);
		    		activity.setCurrentTime("0:00");
		    	}
			
		    	if (activity.audioService.isPlaying()) {
		    		activity.progressBar.postDelayed(activity.updateRunnable, 1000);
		    	}
			}
		}
	}
}
