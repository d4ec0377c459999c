package com.stream.murotal.alquran;

/**
 * Toggles currentTimeText each run: a true blinkVisible shows the text and is then flipped, so the
 * next run hides it.
 */
final class EpisodeBlinker2 implements Runnable {
    final Podcast17074_Episode episode;

    EpisodeBlinker2(Podcast17074_Episode podcast) {
        this.episode = podcast;
    }

    // Alternates the view between visible and invisible on every run.
    @Override
    public final void run() {
        boolean z = true;
        // With no text view, the flag keeps its value.
        if (this.episode.currentTimeText != null) {
            if (this.episode.blinkVisible) {
                this.episode.currentTimeText.setVisibility(0);
            } else {
                this.episode.currentTimeText.setVisibility(4);
            }
            if (this.episode.blinkVisible) {
                z = false;
            }
            this.episode.blinkVisible = z;
        }
    }
}
