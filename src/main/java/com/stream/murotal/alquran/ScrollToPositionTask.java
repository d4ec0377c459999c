/*
 * Runnable that scrolls the given view to the list screen's saved trackInfoScrollY, with the
 * horizontal scroll kept at zero.
 */
package com.stream.murotal.alquran;

import android.widget.ScrollView;

final class ScrollToPositionTask implements Runnable {

    final Podcast17065 podcast;
    final ScrollView view;

    ScrollToPositionTask(Podcast17065 episode, ScrollView scrollView) {
        podcast = episode;
        view = scrollView;
    }

    @Override
    public final void run() {
        view.scrollTo(0, podcast.trackInfoScrollY);
    }
}
