/*
 * Refreshes the episode's status display and menu items on behalf of the cache service receiver. A
 * live playing or paused state from the audio service takes precedence; otherwise it falls back to
 * the state stored in the cache service for the current URI.
 */
package com.stream.murotal.alquran;

final class Podcast17080EpisodeClearStatusRunnable implements Runnable
{
	final Podcast17080_Episode$AudioCacheServiceReceiver receiver;
	
	Podcast17080EpisodeClearStatusRunnable(Podcast17080_Episode$AudioCacheServiceReceiver receiver)
	{
		this.receiver = receiver;
	}
	
	@Override
	public void run()
	{
		if (receiver.episode.audioService != null)
		{
			if (receiver.episode.audioService.isPlaying())
			{
				receiver.episode.showStatus(CacheState.PLAYING);
			}
			else if (receiver.episode.audioService.isPaused())
			{
				receiver.episode.showStatus(CacheState.PAUSED);
			}
			else
			{
				// If the cache service is also null, no status is shown, but the menu items are
				// still updated below.
				if (receiver.episode.cacheService != null)
				{
					receiver.episode.showStatus(receiver.episode.cacheService.getObject(receiver.episode.getCurrentUri()));
				}
			}
		}
		else if (receiver.episode.cacheService != null)
		{
			receiver.episode.showStatus(receiver.episode.cacheService.getObject(receiver.episode.getCurrentUri()));
		}
		
		receiver.episode.updateMenuItems();
	}
}
