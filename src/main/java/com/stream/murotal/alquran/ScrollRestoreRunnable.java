package com.stream.murotal.alquran;

import android.widget.ScrollView;

/** Scrolls Podcast17064's track info dialog to its saved vertical offset. */
final class ScrollRestoreRunnable implements Runnable {
	final Podcast17064 podcast;
	final ScrollView view;

	ScrollRestoreRunnable(Podcast17064 podcast, ScrollView view) {
		this.podcast = podcast;
		this.view = view;
	}

	@Override
	public void run() {
		view.scrollTo(0, podcast.trackInfoScrollY);
	}
}
