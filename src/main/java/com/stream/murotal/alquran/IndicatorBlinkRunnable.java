package com.stream.murotal.alquran;

import android.view.View;

/**
 * Flips currentTimeView visibility on each run, using blinkVisible as the toggle. It does not
 * reschedule itself.
 */
final class IndicatorBlinkRunnable implements Runnable {
    final Podcast17071 podcast;

    IndicatorBlinkRunnable(Podcast17071 podcast17071) {
        this.podcast = podcast17071;
    }

    @Override
    public final void run() {
        if (this.podcast.currentTimeView != null) {
            if (this.podcast.blinkVisible) {
                this.podcast.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                this.podcast.currentTimeView.setVisibility(View.INVISIBLE);
            }
            this.podcast.blinkVisible = !this.podcast.blinkVisible;
        }
    }
}
