/*
 * Scrolls the given ScrollView to x 0 and Podcast17066's saved trackInfoScrollY when run, putting
 * the track info back where it was.
 */
package com.stream.murotal.alquran;

import android.widget.ScrollView;

final class ScrollRunnable4
implements Runnable {

    final Podcast17066 podcast;
    final ScrollView view;

    ScrollRunnable4(Podcast17066 podcast17066, ScrollView scrollView) {
        this.podcast = podcast17066;
        this.view = scrollView;
    }

    @Override
    public void run() {
        this.view.scrollTo(0, this.podcast.trackInfoScrollY);
    }
}
