/*
 * Sets the episode's status from live playback when the audio service is playing or paused,
 * otherwise from the cache state stored for the current URL, then updates the download menu.
 */
package com.stream.murotal.alquran;

final class EpisodeCacheStateRunnable implements Runnable {
	final Podcast17067_Episode$AudioCacheServiceReceiver receiver;
	
	EpisodeCacheStateRunnable(Podcast17067_Episode$AudioCacheServiceReceiver receiver) {
		this.receiver = receiver;
	}
	
	@Override
	public final void run()
	{		
		CacheState cacheState;
		
		// Live player state wins over the stored cache state; with neither service available the
		// status is left unchanged, but the menu update below still runs.
		if (receiver.episode.audioService != null) {		
	        if (receiver.episode.audioService.isPlaying())
	        	receiver.episode.setStatus(CacheState.PLAYING);
	        else if (receiver.episode.audioService.isPaused())
	        	receiver.episode.setStatus(CacheState.PAUSED);
	        else {
	        	if (receiver.episode.audioCache != null) {
	        		cacheState = receiver.episode.audioCache.getObject(receiver.episode.getCurrentUrl());
	        		receiver.episode.setStatus(cacheState);
	        	}
	        }
		}
        else {
        	if (receiver.episode.audioCache != null) {
        		cacheState = receiver.episode.audioCache.getObject(receiver.episode.getCurrentUrl());
        		receiver.episode.setStatus(cacheState);
        	}        	
        }
        
		receiver.episode.updateDownloadMenu();
	}
}
