/*
 * Flips the Podcast17059 current-time view between visible (0) and invisible (4) on each run,
 * without reposting itself; with no view the flag is left unchanged.
 */
package com.stream.murotal.alquran;

final class Podcast17059Blinker implements Runnable {
    final Podcast17059 podcast;

    Podcast17059Blinker(Podcast17059 p) {
        podcast = p;
    }

    @Override
    public final void run() {
        if (podcast.currentTimeView != null) {
            if (podcast.blinkVisible) {
                podcast.currentTimeView.setVisibility(0);
            } else {
                podcast.currentTimeView.setVisibility(4);
            }
            podcast.blinkVisible = !podcast.blinkVisible;
        }
    }
}
