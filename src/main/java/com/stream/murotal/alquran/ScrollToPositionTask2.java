/*
 * Runnable that scrolls a given ScrollView to trackInfoScrollY. The offset is read when the task
 * runs, not when it is built.
 */
package com.stream.murotal.alquran;

import android.widget.ScrollView;

final class ScrollToPositionTask2 implements Runnable {
    final Podcast17068 podcast;
    final ScrollView scrollView;

    ScrollToPositionTask2(Podcast17068 paramPodcast17068, ScrollView paramScrollView) {
        this.podcast = paramPodcast17068;
        this.scrollView = paramScrollView;
    }

    @Override
    public final void run() {
        ScrollView localScrollView = this.scrollView;
        int i = this.podcast.trackInfoScrollY;
        // x stays 0, so only the vertical offset is applied.
        localScrollView.scrollTo(0, i);
    }
}
