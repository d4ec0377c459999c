package com.stream.murotal.alquran;

import android.view.View;

final class Podcast17079BlinkRunnable implements Runnable {

	final Podcast17079 podcast;
	
	Podcast17079BlinkRunnable(Podcast17079 podcast) {
		
		this.podcast = podcast;
		
	}
	
	/**
	 * blinkVisible acts as the blink phase. Each run shows or hides the current time and flips
	 * it.
	 */
	@Override
	public void run() {

        if (podcast.currentTimeView != null) {

            if (podcast.blinkVisible)
            	podcast.currentTimeView.setVisibility(View.VISIBLE);
            else
            	podcast.currentTimeView.setVisibility(View.INVISIBLE);
            
            podcast.blinkVisible = !podcast.blinkVisible;
            
        }
        
	}

}
