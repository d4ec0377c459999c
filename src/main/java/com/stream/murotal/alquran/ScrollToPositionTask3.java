/*
 * Runnable that scrolls the given view to the podcast's trackInfoScrollY, with x fixed at 0. The
 * value is read when the task runs, not when it is created.
 */
package com.stream.murotal.alquran;

import android.widget.ScrollView;

final class ScrollToPositionTask3 implements Runnable {
	final Podcast17069 podcast;
	final ScrollView scrollView;

	ScrollToPositionTask3(Podcast17069 podcast, ScrollView scrollView) {
		this.podcast = podcast;
		this.scrollView = scrollView;
	}

	@Override
	public final void run() {
		scrollView.scrollTo(0, podcast.trackInfoScrollY);
	}
}
