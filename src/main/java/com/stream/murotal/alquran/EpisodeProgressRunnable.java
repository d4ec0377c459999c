/*
 * Updates the episode's seek bar and elapsed time from the player. It reposts positionUpdater
 * after one second only while the player is playing, so a paused player gets a single update.
 */
package com.stream.murotal.alquran;

final class EpisodeProgressRunnable
				implements Runnable
			{
				final Podcast17059_Episode episode;

				@Override
				public final void run()
				{
					if(episode.seekBar != null && episode.audioService != null && (episode.audioService.isPlaying() || episode.audioService.isPaused()))
					{
						boolean flag = false;
						if(episode.playlist != null && episode.playlist.matches(episode.audioService.getPlaylist()))
							flag = true;
						boolean flag1 = false;
						// The bar moves only when the service holds this episode's playlist at
						// this screen's track index. Otherwise it would show the position of
						// another track.
						if(flag && episode.audioService.getTrackIndex() == episode.trackIndex)
							flag1 = true;
						if(flag1)
						{
							int i = episode.audioService.getPosition();
							// A position of 0 or less, such as -1, shows 0:00.
							if(i > 0)
							{
								episode.seekBar.setProgress(i);
								episode.setTimeCurrent(TimeFormatter.formatMillis(i));
							} else
							{
								episode.seekBar.setProgress(0);
								episode.setTimeCurrent("0:00");
							}
						}
						if(episode.audioService.isPlaying())
							episode.seekBar.postDelayed(episode.positionUpdater, 1000L);
					}
				}

			EpisodeProgressRunnable(Podcast17059_Episode episode)
			{
				this.episode = episode;
			}
}
