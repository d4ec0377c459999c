/*
 * When run, scrolls the given view back to the saved trackInfoScrollY offset, with x held at 0.
 */
package com.stream.murotal.alquran;

import android.widget.ScrollView;

final class Podcast17078ScrollRunnable implements Runnable
{
	final Podcast17078 podcast;
	final ScrollView view;
	
	Podcast17078ScrollRunnable(Podcast17078 podcast, ScrollView view)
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
