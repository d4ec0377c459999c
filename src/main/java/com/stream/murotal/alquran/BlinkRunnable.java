/*
 * Flips the current-time text between visible (0) and invisible (4) on each run, without reposting
 * itself; with no text view the flag is left unchanged.
 */
package com.stream.murotal.alquran;

final class BlinkRunnable implements Runnable {
    final Podcast17058_Episode episode;

    BlinkRunnable(Podcast17058_Episode e) {
        episode = e;
    }

    @Override
    public final void run() {
        if (episode.currentTimeText != null) {
            if (episode.blinkVisible) {
                episode.currentTimeText.setVisibility(0);
            } else {
                episode.currentTimeText.setVisibility(4);
            }
            episode.blinkVisible = !episode.blinkVisible;
        }
    }
}
