/*
 * Refreshes the episode's status text and menu items. Player state comes first: playing or paused
 * shows that state. Otherwise the cached state for the current URI is shown, if the cache is
 * bound.
 */
package com.stream.murotal.alquran;

final class EpisodeCacheRefreshRunnable
				implements Runnable
			{
				final Podcast17059_Episode$AudioCacheServiceReceiver receiver;

				@Override
				public final void run()
				{
					if(receiver.episode.audioService != null)
					{
						if(receiver.episode.audioService.isPlaying())
							receiver.episode.setStatusText(CacheState.PLAYING);
						else
						if(receiver.episode.audioService.isPaused())
							receiver.episode.setStatusText(CacheState.PAUSED);
						else
						if(receiver.episode.audioCache != null)
						{
							// The player is neither playing nor paused, so the state stored in the
							// cache for this URI is used.
							receiver.episode.setStatusText(receiver.episode.audioCache.getObject(receiver.episode.getCurrentUri()));
						}
					} else
					if(receiver.episode.audioCache != null)
					{
						receiver.episode.setStatusText(receiver.episode.audioCache.getObject(receiver.episode.getCurrentUri()));
					}
					// Runs on every path, even when no status text was set.
					receiver.episode.updateMenuItems();
				}

			EpisodeCacheRefreshRunnable(Podcast17059_Episode$AudioCacheServiceReceiver receiver)
			{
				this.receiver = receiver;
			}
}
