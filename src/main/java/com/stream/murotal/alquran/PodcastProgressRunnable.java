/*
 * Sets the podcast's seek bar and current time from the player's position. It reposts uiRunnable
 * after one second only while the player is playing.
 */
package com.stream.murotal.alquran;

final class PodcastProgressRunnable
				implements Runnable
			{

				final Podcast17060 podcast;

				@Override
				public final void run()
				{
					if(podcast.audioService != null)
					{
						if(podcast.seekBar != null)
						{
							int i = podcast.audioService.getPosition();
							// A position of -1 shows 0:00 but still passes -1 to the seek bar. Any
							// other value, including 0, goes through formatMillis.
							if(i != -1)
							{
								podcast.seekBar.setProgress(i);
								podcast.setCurrentTime(TimeFormatter.formatMillis(i));
							} else
							{
								podcast.seekBar.setProgress(i);
								podcast.setCurrentTime("0:00");
							}
							if(podcast.audioService.isPlaying())
								podcast.seekBar.postDelayed(podcast.uiRunnable, 1000L);
						}
					}
				}

			PodcastProgressRunnable(Podcast17060 podcast)
			{
				this.podcast = podcast;
			}
}
