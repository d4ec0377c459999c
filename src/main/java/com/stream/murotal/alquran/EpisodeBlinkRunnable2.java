package com.stream.murotal.alquran;

import android.view.View;

final class EpisodeBlinkRunnable2
implements Runnable {
    final Podcast17060_Episode episode;

    EpisodeBlinkRunnable2(Podcast17060_Episode episode) {
        this.episode = episode;
    }

    /**
     * Each run flips the time label's visibility, so repeated posting makes it blink. blinkVisible
     * holds the phase.
     */
    public final void run() {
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
