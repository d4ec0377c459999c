package com.stream.murotal.alquran;

import android.view.View;

final class PlaylistBlinkRunnable
implements Runnable {
    final Podcast17061 podcast;

    PlaylistBlinkRunnable(Podcast17061 podcast) {
        this.podcast = podcast;
    }

    /**
     * Each run flips the time view's visibility to make it blink. blinkVisible holds the
     * phase.
     */
    public final void run() {
        if (this.podcast.timeView != null) {
            if (this.podcast.blinkVisible) {
                this.podcast.timeView.setVisibility(View.VISIBLE);
            } else {
                this.podcast.timeView.setVisibility(View.INVISIBLE);
            }
            this.podcast.blinkVisible = !this.podcast.blinkVisible;
        }
    }
}
