/*
 * Scrolls the given ScrollView to the podcast's saved trackInfoScrollY offset. The offset is read
 * when the runnable runs, not when it is created.
 */
package com.stream.murotal.alquran;

import android.widget.ScrollView;

final class Podcast17080ScrollRunnable implements Runnable {

	final Podcast17080 podcast;
	final ScrollView scrollView;
	
	Podcast17080ScrollRunnable(final Podcast17080 podcast, final ScrollView scrollView) {
		
		this.podcast = podcast;
		this.scrollView = scrollView;
		
	}
	
	@Override
	public void run() {
		
		scrollView.scrollTo(0, podcast.trackInfoScrollY);
		
	}

}
