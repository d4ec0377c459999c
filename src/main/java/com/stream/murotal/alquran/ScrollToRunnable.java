/*
 * Scrolls the given ScrollView to the screen's trackInfoScrollY. The value is read when the
 * runnable runs, so a posted run uses the latest value.
 */
package com.stream.murotal.alquran;

import android.widget.ScrollView;

final class ScrollToRunnable implements Runnable {
    final Podcast17063 podcast;
    final ScrollView scrollView;

    ScrollToRunnable(final Podcast17063 podcast,
                     final ScrollView scrollView) {
        this.podcast = podcast;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        this.scrollView.scrollTo(0, podcast.trackInfoScrollY);
    }
}
