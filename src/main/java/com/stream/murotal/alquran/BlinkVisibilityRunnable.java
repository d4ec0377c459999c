/*
 * On each run, sets the episode's current time label visible or invisible according to
 * blinkVisible and then flips that flag, so successive runs alternate. It does nothing when the
 * label is null and does not reschedule itself.
 */
package com.stream.murotal.alquran;

import android.view.View;

final class BlinkVisibilityRunnable implements Runnable {
    final Podcast17070_Episode episode;

    BlinkVisibilityRunnable(Podcast17070_Episode podcast17070_Episode) {
        this.episode = podcast17070_Episode;
    }

    @Override
    public final void run() {
        if (this.episode.currentTimeText != null) {
            if (this.episode.blinkVisible) {
                this.episode.currentTimeText.setVisibility(View.VISIBLE);
            } else {
                this.episode.currentTimeText.setVisibility(View.INVISIBLE);
            }
            this.episode.blinkVisible = !this.episode.blinkVisible;
        }
    }
}
