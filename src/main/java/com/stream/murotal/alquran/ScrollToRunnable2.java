/*
 * Scrolls the given ScrollView to x 0 and the activity's saved trackInfoScrollY.
 */
package com.stream.murotal.alquran;

import android.widget.ScrollView;

final class ScrollToRunnable2 implements Runnable {
	final Podcast17067 activity;
	final ScrollView scrollView;
	
	ScrollToRunnable2(Podcast17067 activity, ScrollView scrollView) {
		this.activity = activity;
		this.scrollView = scrollView;
	}
	
	@Override
	public final void run()
	{				
		scrollView.scrollTo(0, activity.trackInfoScrollY);
	}
}
