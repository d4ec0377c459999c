/*
 * Scrolls the given ScrollView to Podcast17075's trackInfoScrollY with x fixed at 0; the value is
 * read when the runnable runs, not when it is created.
 */
package com.stream.murotal.alquran;

import android.widget.ScrollView;

final class ScrollRunnable6 implements Runnable {
    final ScrollView scrollView;
    final Podcast17075 podcast;

    ScrollRunnable6(Podcast17075 podcast, ScrollView scrollView) {
        this.podcast = podcast;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        this.scrollView.scrollTo(0, this.podcast.trackInfoScrollY);
    }
}
