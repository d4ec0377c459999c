/*
 * Scrolls a ScrollView to x 0 and the podcast's trackInfoScrollY. The value is read when the
 * runnable runs, not when it is created.
 */
package com.stream.murotal.alquran;

import android.widget.ScrollView;

final class ScrollToPositionRunnable
implements Runnable {
    final Podcast17061 podcast;
    final ScrollView view;

    ScrollToPositionRunnable(Podcast17061 podcast, ScrollView scrollView) {
        this.podcast = podcast;
        this.view = scrollView;
    }

    public final void run() {
        this.view.scrollTo(0, this.podcast.trackInfoScrollY);
    }
}
