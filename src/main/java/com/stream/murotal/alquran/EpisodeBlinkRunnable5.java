package com.stream.murotal.alquran;

import android.view.View;

/**
 * Blinks the current time text when posted repeatedly.
 */
final class EpisodeBlinkRunnable5 implements Runnable {
    final Podcast17072_Episode episode;

    EpisodeBlinkRunnable5(Podcast17072_Episode episode) {
        this.episode = episode;
    }

    /**
     * Toggles the visibility of the current time view.
     */
    @Override
    public final void run() {
        // Each run shows or hides the text and flips blinkVisible. If the view is null, the flag is
        // left unchanged.
        if (this.episode.currentTimeText != null) {
            if (this.episode.blinkVisible) {
                this.episode.currentTimeText.setVisibility(View.VISIBLE);
            } else {
                this.episode.currentTimeText.setVisibility(View.INVISIBLE);
            }

            this.episode.blinkVisible = !this.episode.blinkVisible;
        }
    }
}
