/*
 * Scrolls the given ScrollView to the podcast's trackInfoScrollY with x at 0, reading the offset
 * at run time rather than at construction.
 */
package com.stream.murotal.alquran;

import android.widget.ScrollView;

final class PodcastScrollRunnable2 implements Runnable {
    private final Podcast17074 podcast;
	private final ScrollView view;

    PodcastScrollRunnable2(Podcast17074 podcast, ScrollView scrollView) {
		this.podcast = podcast;
		view = scrollView;
	}

	@Override
	public final void run() {
		view.scrollTo(0, podcast.trackInfoScrollY);
	}
}
