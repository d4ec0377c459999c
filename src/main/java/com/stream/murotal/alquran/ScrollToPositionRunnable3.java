/*
 * Scrolls the given ScrollView vertically to the podcast's trackInfoScrollY, keeping x at 0. The
 * value is read when run, not when constructed.
 */
package com.stream.murotal.alquran;

import android.widget.ScrollView;

final class ScrollToPositionRunnable3 implements Runnable {
    final Podcast17071 podcast;
    final ScrollView scrollView;
    
    ScrollToPositionRunnable3(final Podcast17071 podcast, final ScrollView scrollView) {
        this.podcast = podcast;
        this.scrollView = scrollView;
    }
    
    @Override
    public final void run() {
        this.scrollView.scrollTo(0, this.podcast.trackInfoScrollY);
    }
}
