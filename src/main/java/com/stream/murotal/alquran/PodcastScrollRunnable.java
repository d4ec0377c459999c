/*
 * Scrolls the given ScrollView to the podcast's trackInfoScrollY, read when the runnable runs
 * rather than when it is built.
 */
package com.stream.murotal.alquran;

import android.widget.ScrollView;

final class PodcastScrollRunnable
				implements Runnable
			{

				final Podcast17060 podcast;
				final ScrollView scrollView;

				@Override
				public final void run()
				{
					scrollView.scrollTo(0, podcast.trackInfoScrollY);
				}

			PodcastScrollRunnable(Podcast17060 podcast, ScrollView scrollView)
			{
				this.podcast = podcast;
				this.scrollView = scrollView;
			}
}
