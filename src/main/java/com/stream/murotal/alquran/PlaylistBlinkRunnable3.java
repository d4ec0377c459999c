package com.stream.murotal.alquran;

import android.view.View;

/**
 * Blinks the play time text when posted repeatedly.
 */
final class PlaylistBlinkRunnable3 implements Runnable {
    final Podcast17073 podcast;

    PlaylistBlinkRunnable3(Podcast17073 podcast) {
        this.podcast = podcast;
    }

    /**
     * Blinking playtime TextView
     */
    @Override
    public final void run() {
        // Each run shows or hides the view and flips blinkVisible. If the view is null, the flag
        // is left unchanged.
        if (podcast.timeCurrentView != null) {
            if (podcast.blinkVisible) {
                podcast.timeCurrentView.setVisibility(View.VISIBLE);
            } else {
                podcast.timeCurrentView.setVisibility(View.INVISIBLE);
            }
            podcast.blinkVisible = !podcast.blinkVisible;
        }
    }
}
