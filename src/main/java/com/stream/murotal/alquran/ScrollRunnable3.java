/*
 * Scrolls the given ScrollView to x 0 and podcast.trackInfoScrollY, read when the runnable runs
 * rather than when it is built.
 */
package com.stream.murotal.alquran;

import android.widget.ScrollView;

final class ScrollRunnable3 implements Runnable {
    final Podcast17058 podcast;
    final ScrollView scrollView;

    ScrollRunnable3(Podcast17058 p, ScrollView sv) {
        podcast = p;
        scrollView = sv;
    }

    @Override
    public final void run() {
        scrollView.scrollTo(0, podcast.trackInfoScrollY);
    }
}
