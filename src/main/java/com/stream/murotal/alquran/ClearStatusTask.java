/*
 * Sets Podcast17078_Episode's status text, reached through its cache receiver. PLAYING or PAUSED
 * from the audio service wins; otherwise the cache's stored state for the current URI is shown.
 */
package com.stream.murotal.alquran;

final class ClearStatusTask implements Runnable
{
	final Podcast17078_Episode$AudioCacheServiceReceiver receiver;
	
	ClearStatusTask(Podcast17078_Episode$AudioCacheServiceReceiver receiver)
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
				receiver.episode.updateStatusText(CacheState.PLAYING);
			}
			else if (receiver.episode.audioService.isPaused())
			{
				receiver.episode.updateStatusText(CacheState.PAUSED);
			}
			else
			{
				if (receiver.episode.cacheService != null)
				{
					receiver.episode.updateStatusText(receiver.episode.cacheService.getObject(receiver.episode.getCurrentUri()));
				}
			}
		}
		else if (receiver.episode.cacheService != null)
		{
			receiver.episode.updateStatusText(receiver.episode.cacheService.getObject(receiver.episode.getCurrentUri()));
		}
		
		// Runs on every path, including when no service is bound and the status text is left
		// unchanged.
		receiver.episode.updateDownloadMenuItems();
	}
}
