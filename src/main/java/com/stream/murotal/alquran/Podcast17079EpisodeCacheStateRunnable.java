/*
 * Refreshes the episode screen's status through the receiver it is built with. A live PLAYING or
 * PAUSED from the player comes first; otherwise the state stored in the cache service for the
 * current URL is shown, if that service is bound. The menu items are updated in every case.
 */
package com.stream.murotal.alquran;

final class Podcast17079EpisodeCacheStateRunnable implements Runnable {

	final Podcast17079_Episode$AudioCacheServiceReceiver receiver;
	
	Podcast17079EpisodeCacheStateRunnable(Podcast17079_Episode$AudioCacheServiceReceiver receiver) {
		
		this.receiver = receiver;
		
	}
	
	@Override
	public void run() {
		

        if (receiver.episode.audioService != null) {

            if (receiver.episode.audioService.isPlaying())
            	receiver.episode.showStatus(CacheState.PLAYING);
            else if (receiver.episode.audioService.isPaused())
            	receiver.episode.showStatus(CacheState.PAUSED);
            else if (receiver.episode.audioCacheService != null)
            	receiver.episode.showStatus(receiver.episode.audioCacheService.getObject(receiver.episode.getCurrentUrl()));

        }
        else if (receiver.episode.audioCacheService != null) {

        	receiver.episode.showStatus(receiver.episode.audioCacheService.getObject(receiver.episode.getCurrentUrl()));

        }

        receiver.episode.updateMenuItems();
        
        
	}

}
