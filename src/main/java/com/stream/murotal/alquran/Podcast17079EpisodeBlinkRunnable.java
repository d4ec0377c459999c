/*
 * Blink step for the episode screen's current time text: each run shows or hides the view
 * according to blinkVisible and then inverts that flag, so repeated runs alternate; with no view,
 * nothing changes.
 */
package com.stream.murotal.alquran;

import android.view.View;

final class Podcast17079EpisodeBlinkRunnable implements Runnable {

	final Podcast17079_Episode episode;
	
	Podcast17079EpisodeBlinkRunnable(Podcast17079_Episode episode) {
		
		this.episode = episode;
		
	}
	
	@Override
	public void run() {

        if (episode.currentTimeText != null) {

            if (episode.blinkVisible)
                episode.currentTimeText.setVisibility(View.VISIBLE);
            else
                episode.currentTimeText.setVisibility(View.INVISIBLE);

            episode.blinkVisible = !episode.blinkVisible;

        }
        
	}

}
