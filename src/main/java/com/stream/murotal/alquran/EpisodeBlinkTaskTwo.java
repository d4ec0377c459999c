/*
 * Runnable for the Podcast17065_Episode screen that shows the current-time label when blinkVisible
 * is set and hides it otherwise, then inverts the flag. Repeated runs therefore blink the label.
 */
package com.stream.murotal.alquran;

import android.view.View;

final class EpisodeBlinkTaskTwo implements Runnable {

    final Podcast17065_Episode episode;

    EpisodeBlinkTaskTwo(Podcast17065_Episode activity) {
        episode = activity;
    }

    // Toggles the time label's visibility on each run.
    @Override
    public final void run() {
        // When the label is missing nothing changes, including the flag, so the next run resumes
        // the same phase.
        if (episode.currentTimeText != null) {
            if (episode.blinkVisible) {
                episode.currentTimeText.setVisibility(View.VISIBLE);
            } else {
                episode.currentTimeText.setVisibility(View.INVISIBLE);
            }
            episode.blinkVisible = !episode.blinkVisible;
        }
    }
}
