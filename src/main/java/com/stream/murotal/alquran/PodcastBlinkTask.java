/*
 * Runnable for the Podcast17065 list screen that shows currentTimeView when blinkVisible is set
 * and hides it otherwise, then flips the flag, so repeated runs blink the label.
 */
package com.stream.murotal.alquran;

import android.view.View;

final class PodcastBlinkTask implements Runnable {

    final Podcast17065 podcast;

    PodcastBlinkTask(Podcast17065 activity) {
        podcast = activity;
    }

    // Toggles the time label's visibility on each run.
    @Override
    public final void run() {
        // When there is no view, the flag keeps its value.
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
