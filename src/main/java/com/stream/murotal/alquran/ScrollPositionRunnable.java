/*
 * Runnable that scrolls a track info ScrollView to the podcast's saved vertical offset.
 */
package com.stream.murotal.alquran;

import android.widget.ScrollView;

/**
 * Runnable that sets the scroll position of the view
 */
final class ScrollPositionRunnable implements Runnable {
    final Podcast17077 podcast;

    final ScrollView view;


    ScrollPositionRunnable(final Podcast17077 podcast, final ScrollView view) {
        this.podcast = podcast;

        this.view = view;
            }
    
    @Override
	public final void run() {
        // The horizontal offset is always 0; trackInfoScrollY is read when the runnable runs, not
        // when it is created.
        view.scrollTo(0, podcast.trackInfoScrollY);
    }
}
