package com.stream.murotal.alquran;

import android.view.View;

final class EpisodeBlinkRunnable4
implements Runnable {

    final Podcast17066_Episode episode;

    EpisodeBlinkRunnable4(Podcast17066_Episode podcast17066_episode) {
        this.episode = podcast17066_episode;
    }

    @Override
    public void run() {
        // Toggles the time text's visibility on each run to make it blink
        if(this.episode.currentTimeText != null) {
            // blinkVisible serves as the blink phase: true shows the text and false hides it. Each
            // run flips it, and the runnable never reposts itself.
            if(this.episode.blinkVisible) {
                this.episode.currentTimeText.setVisibility(View.VISIBLE);
            } else {
                this.episode.currentTimeText.setVisibility(View.INVISIBLE);
            }
            boolean blinkVisible = !this.episode.blinkVisible;
            this.episode.blinkVisible = blinkVisible;
        }
    }
}
