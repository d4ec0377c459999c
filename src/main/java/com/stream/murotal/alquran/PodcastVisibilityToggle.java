package com.stream.murotal.alquran;

import android.view.View;

/**
 * Runnable that toggles visibility of the currentTimeView each time it runs
 */
final class PodcastVisibilityToggle implements Runnable {
    final Podcast17077 podcast;

    PodcastVisibilityToggle(final Podcast17077 podcast) {
        this.podcast = podcast;

            }
    
    /**
     * Each run shows the view when blinkVisible is true and hides it otherwise, then inverts
     * the flag, so repeated runs make it blink.
     */
    @Override
	public final void run() {
        if (podcast.currentTimeView != null) {
            if (podcast.blinkVisible) {
                podcast.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                podcast.currentTimeView.setVisibility(View.INVISIBLE);
            }

            // Flip the flag for the next run
            podcast.blinkVisible = !podcast.blinkVisible;
        }
    }
}
