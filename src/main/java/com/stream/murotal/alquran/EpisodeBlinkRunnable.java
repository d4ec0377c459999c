package com.stream.murotal.alquran;

import android.view.View;

final class EpisodeBlinkRunnable
				implements Runnable
			{
				final Podcast17059_Episode episode;

				@Override
				public final void run()
				{
					if(episode.timeCurrent != null)
					{
						// Each run flips blinkVisible, so repeated runs alternate the time label
						// between visible and invisible.
						if(episode.blinkVisible)
							episode.timeCurrent.setVisibility(View.VISIBLE);
						else
							episode.timeCurrent.setVisibility(View.INVISIBLE);
						episode.blinkVisible = !episode.blinkVisible;
					}
				}

			EpisodeBlinkRunnable(Podcast17059_Episode episode)
			{
				this.episode = episode;
			}
}
