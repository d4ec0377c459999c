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
						// Each run flips audioRestored, so repeated runs alternate the time label
						// between visible and invisible.
						if(episode.audioRestored)
							episode.timeCurrent.setVisibility(View.VISIBLE);
						else
							episode.timeCurrent.setVisibility(View.INVISIBLE);
						episode.audioRestored = !episode.audioRestored;
					}
				}

			EpisodeBlinkRunnable(Podcast17059_Episode episode)
			{
				this.episode = episode;
			}
}
