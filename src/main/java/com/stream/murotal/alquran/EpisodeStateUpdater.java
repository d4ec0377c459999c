/*
 * Refreshes the episode screen's cache status and then its menu items. A playing or paused service
 * sets PLAYING or PAUSED. Otherwise the state stored in the cache for the current URI is used.
 */
package com.stream.murotal.alquran;

final class EpisodeStateUpdater implements Runnable
{
	final Podcast17057_Episode$AudioCacheServiceReceiver receiver;
	
	EpisodeStateUpdater(Podcast17057_Episode$AudioCacheServiceReceiver receiver)
	{
		this.receiver = receiver;
	}
	
	@Override
	public void run()
	{
		if (receiver.activity.audioService != null)
		{
			if (receiver.activity.audioService.isPlaying())
			{
				Podcast17057_Episode.updateStatusFor(receiver.activity, CacheState.PLAYING);
			}
			else if (receiver.activity.audioService.isPaused())
			{
				Podcast17057_Episode.updateStatusFor(receiver.activity, CacheState.PAUSED);
			}
			else
			{
				// If the service is idle and no cache is bound, the status is left unchanged.
				if (receiver.activity.audioCache != null)
				{
					Podcast17057_Episode.updateStatusFor(receiver.activity, receiver.activity.audioCache.getObject(receiver.activity.getCurrentUri()));
				}
			}
		}
		else if (receiver.activity.audioCache != null)
		{
			Podcast17057_Episode.updateStatusFor(receiver.activity, receiver.activity.audioCache.getObject(receiver.activity.getCurrentUri()));
		}
		
		receiver.activity.updateMenuItems();
	}
}
