package com.stream.murotal.alquran;

final class PodcastBlinker2 implements Runnable {
    final Podcast17075 podcast;

    PodcastBlinker2(Podcast17075 podcast17075) {
        this.podcast = podcast17075;
    }

    // Alternates the view between visible and invisible on every run.
    @Override
    public final void run() {
        // blinkVisible holds the blink phase: when true, the view is shown, then the flag is
        // flipped for the next run.
        boolean z = true;
        // With no view, the flag is unchanged.
        if (this.podcast.currentTimeView != null) {
            if (this.podcast.blinkVisible) {
                this.podcast.currentTimeView.setVisibility(0);
            } else {
                this.podcast.currentTimeView.setVisibility(4);
            }
            if (this.podcast.blinkVisible) {
                z = false;
            }
            this.podcast.blinkVisible = z;
        }
    }
}
