package com.stream.murotal.alquran;

import android.view.View;

/**
 * Makes the current-time text blink: each run shows or hides it, then flips blinkVisible for the
 * next run.
 */
final class EpisodeVisibilityToggleRunnable implements Runnable {
	final Podcast17067_Episode episode;
	
	EpisodeVisibilityToggleRunnable(Podcast17067_Episode episode) {
		this.episode = episode;
	}
	
	@Override
	public final void run() {
        if (episode.currentTimeText != null) {
			if (episode.blinkVisible)
				episode.currentTimeText.setVisibility(View.VISIBLE);
			else
				episode.currentTimeText.setVisibility(View.INVISIBLE);
				
			episode.blinkVisible = !episode.blinkVisible;
        }
	}
}
