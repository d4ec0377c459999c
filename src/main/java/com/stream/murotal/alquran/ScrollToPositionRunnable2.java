/*
 * Scrolls the given ScrollView to the podcast's trackInfoScrollY with x fixed at 0; the value is
 * read when the runnable runs, not when it is created.
 */
package com.stream.murotal.alquran;

import android.widget.ScrollView;

final class ScrollToPositionRunnable2 implements Runnable {
    final Podcast17070 podcast;
    final ScrollView scrollView;

    ScrollToPositionRunnable2(Podcast17070 podcast17070, ScrollView scrollView) {
        this.podcast = podcast17070;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        this.scrollView.scrollTo(0, this.podcast.trackInfoScrollY);
    }
}
