/*
 * Progress tick for the Podcast17080 screen. With a bound player and a progress bar, it shows the
 * current position and time. While the player is playing it posts refreshRunnable again, so the
 * loop stops on pause or stop.
 */
package com.stream.murotal.alquran;

final class Podcast17080ProgressRunnable implements Runnable{

	final Podcast17080 podcast;
	
	Podcast17080ProgressRunnable(Podcast17080 podcast) {
		
		this.podcast = podcast;
		
	}
	
	@Override
	public void run() {

        if (podcast.audioService != null) {

             if (podcast.progressBar != null) {

                 int pos = podcast.audioService.getPosition();

                 if (pos != -1) {

                	 podcast.progressBar.setProgress(pos);

                	 // Any position other than -1 is turned into text by
                	 // TimeFormatter.formatMillis.
                	 podcast.onTimeUI(TimeFormatter.formatMillis(pos));
                     
                 }
                 else {

                	 podcast.progressBar.setProgress(pos);

                	 podcast.onTimeUI("0:00");
                     
                 }

                 // delay the progress bar for 1 second

                 if (podcast.audioService.isPlaying())
                	 podcast.progressBar.postDelayed(podcast.refreshRunnable, 1000);
                 
             }
            
        }		
	}

}
