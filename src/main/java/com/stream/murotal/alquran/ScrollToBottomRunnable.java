package com.stream.murotal.alquran;

import android.widget.ScrollView;

/** Scrolls Podcast17062's track info dialog to its saved vertical offset. */
final class ScrollToBottomRunnable implements Runnable {
	final Podcast17062 podcast;
	final ScrollView view;

	ScrollToBottomRunnable(Podcast17062 podcast, ScrollView view) {
		this.podcast = podcast;
		this.view = view;
	}

	@Override
	public void run() {
		view.scrollTo(0, podcast.trackInfoScrollY);
	}
}
