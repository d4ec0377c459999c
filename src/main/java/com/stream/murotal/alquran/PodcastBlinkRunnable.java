package com.stream.murotal.alquran;

import android.view.View;

final class PodcastBlinkRunnable
				implements Runnable
			{

				final Podcast17060 podcast;

				@Override
				public final void run()
				{
					if(podcast.timeCurrentView != null)
					{
						// blinkVisible flips on every run, so successive runs alternate the time
						// view between visible and invisible.
						if(podcast.blinkVisible)
							podcast.timeCurrentView.setVisibility(View.VISIBLE);
						else
							podcast.timeCurrentView.setVisibility(View.INVISIBLE);
						podcast.blinkVisible = !podcast.blinkVisible;
					}
				}

			PodcastBlinkRunnable(Podcast17060 podcast)
			{
				this.podcast = podcast;
			}
}
