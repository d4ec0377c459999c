package com.stream.murotal.alquran;

import android.view.View;

final class PodcastBlinkRunnable2 implements Runnable {
    private final Podcast17074 podcast;

    PodcastBlinkRunnable2(Podcast17074 podcast) {
        this.podcast = podcast;
    }

	@Override
	public final void run() {
        if (podcast.currentTimeView != null) {
            // Toggle the visibility to make the view blink
            if (podcast.blinkVisible) {
                podcast.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                podcast.currentTimeView.setVisibility(View.INVISIBLE);
            }
            // blinkVisible is used as the blink phase here. Each run flips it, so two runs
            // restore the original visibility.
            podcast.blinkVisible = !podcast.blinkVisible;
        }
	}
}
