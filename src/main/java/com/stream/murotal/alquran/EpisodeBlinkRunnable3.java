package com.stream.murotal.alquran;

import android.view.View;

final class EpisodeBlinkRunnable3 implements Runnable {

    final Podcast17062_Episode episode;

    EpisodeBlinkRunnable3(
            final Podcast17062_Episode episode) {
        this.episode = episode;
    }

    /**
     * Shows or hides the time text by blinkVisible and then flips it, so successive runs alternate.
     */
    @Override
    public final void run() {
        if (episode.currentTimeText != null) {
            if (episode.blinkVisible) {
                episode.currentTimeText
                        .setVisibility(View.VISIBLE);

            } else {
                episode.currentTimeText
                        .setVisibility(View.INVISIBLE);
            }
            episode.blinkVisible = !episode.blinkVisible;
        }
    }

}
