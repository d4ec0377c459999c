/*
 * Scrolls the given view to the playlist screen's saved vertical offset, with x fixed at 0.
 * trackInfoScrollY is read when the runnable runs, not when it is built.
 */
package com.stream.murotal.alquran;

import android.widget.ScrollView;

final class ScrollRunnable5 implements Runnable {
    final Podcast17073 podcast;
    final ScrollView scrollView;

    ScrollRunnable5(Podcast17073 podcast, ScrollView scrollView) {
        this.podcast = podcast;
        this.scrollView = scrollView;
    }

    /**
     * Restores scroll view position
     */
    @Override
    public final void run() {
        this.scrollView.scrollTo(0, this.podcast.trackInfoScrollY);
    }
}
