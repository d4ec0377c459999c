package com.stream.murotal.alquran;

import android.view.View;

final class PlaylistBlinkRunnable2 implements Runnable {
    final Podcast17063 podcast;

    PlaylistBlinkRunnable2(final Podcast17063 podcast) {
        this.podcast = podcast;
    }

    /**
     * Shows or hides the time view by blinkVisible and then flips it, so consecutive runs
     * alternate.
     */
    @Override
    public final void run() {
        if (podcast.currentTimeView != null) {
            if (podcast.blinkVisible) {
                podcast.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                podcast.currentTimeView.setVisibility(View.INVISIBLE);
            }
            podcast.blinkVisible = !podcast.blinkVisible;
        }

    }

}
