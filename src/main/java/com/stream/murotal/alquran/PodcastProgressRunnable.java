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
							// A position of -1 shows 0:00, although the bar still receives -1.
							if(i != -1)
							{
								podcast.seekBar.setProgress(i);
								Podcast17060.access$6000(podcast, Podcast17060.access$2800(i));
							} else
							{
								podcast.seekBar.setProgress(i);
								Podcast17060.access$6000(podcast, "0:00");
							}
							// Reposts every second only while playing; a paused or stopped player
							// ends the loop.
							if(podcast.audioService.isPlaying())
								podcast.seekBar.postDelayed(podcast.uiRunnable, 1000L);
						} else
						{
							Podcast17060.access$3100();
						}
					}
				}

			PodcastProgressRunnable(Podcast17060 podcast)
			{
				this.podcast = podcast;
			}
}
