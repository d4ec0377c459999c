/*
 * Click listener that starts playback in the episode's playerMode, reading the mode at click time.
 * The byte constructor only delegates.
 */
package com.stream.murotal.alquran;

import android.view.View;

final class EpisodeSwitchClickListener
				implements android.view.View.OnClickListener
			{
				final Podcast17059_Episode episode;

				@Override
				public final void onClick(View view)
				{
					episode.startPlayback(episode.playerMode);
				}

			private EpisodeSwitchClickListener(Podcast17059_Episode episode)
			{
				this.episode = episode;
			}

			EpisodeSwitchClickListener(Podcast17059_Episode episode, byte byte0)
			{
				this(episode);
			}
}
