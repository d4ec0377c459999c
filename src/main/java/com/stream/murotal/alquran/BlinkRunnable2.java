package com.stream.murotal.alquran;

import android.view.View;

final class BlinkRunnable2
        implements Runnable {

    final Podcast17066 podcast;

    BlinkRunnable2(Podcast17066 podcast17066) {
        this.podcast = podcast17066;
    }

    @Override
    public void run() {
        // Toggles the time view's visibility on each run to make it blink
        if (this.podcast.currentTimeView != null) {
            // blinkVisible serves as the blink phase: true shows the view and false hides it. It is
            // flipped after each run, and the runnable never reposts itself.
            if (this.podcast.blinkVisible) {
                this.podcast.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                this.podcast.currentTimeView.setVisibility(View.INVISIBLE);
            }
            Podcast17066 podcast17066 = this.podcast;
            boolean bl = !this.podcast.blinkVisible;
            podcast17066.blinkVisible = bl;
        }
    }
}
