/*
 * Scrolls the given ScrollView to the podcast's trackInfoScrollY vertical offset, with the
 * horizontal offset at zero.
 */
package com.stream.murotal.alquran;

import android.widget.ScrollView;

final class EpisodeScrollRunnable
				implements Runnable
			{
				final Podcast17059 podcast;
				final ScrollView scrollView;

				@Override
				public final void run()
				{
					scrollView.scrollTo(0, podcast.trackInfoScrollY);
				}

			EpisodeScrollRunnable(Podcast17059 podcast, ScrollView scrollView)
			{
				this.podcast = podcast;
				this.scrollView = scrollView;
			}
			}
