package com.stream.murotal.alquran;

import android.view.View;

final class Podcast17080BlinkRunnable implements Runnable {

	final Podcast17080 podcast;
	
	Podcast17080BlinkRunnable(Podcast17080 podcast) {
		
		this.podcast = podcast;
		
	}
	
	/**
	 * blinkVisible acts as the blink phase. Each run shows or hides the current time and flips
	 * it.
	 */
	@Override
	public void run() {

        if (podcast.timeCurrentView != null) {

            if (podcast.blinkVisible)
            	podcast.timeCurrentView.setVisibility(View.VISIBLE);
            else
            	podcast.timeCurrentView.setVisibility(View.INVISIBLE);
            
            podcast.blinkVisible = !podcast.blinkVisible;
            
        }
        
	}

}
