/*
 * Runnable that scrolls the given view to the podcast screen's saved vertical offset
 * trackInfoScrollY, with x at 0.
 */
package com.stream.murotal.alquran;

import android.widget.ScrollView;

final class ScrollRunnable2 implements Runnable
{
	final Podcast17057 podcast;
	final ScrollView view;
	
	ScrollRunnable2(Podcast17057 podcast, ScrollView view)
	{
		this.podcast = podcast;
		this.view = view;
	}
	
	@Override
	public void run()
	{
		view.scrollTo(0, podcast.trackInfoScrollY);
	}
}
