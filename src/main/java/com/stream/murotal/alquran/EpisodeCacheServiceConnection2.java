/*
 * On connecting to the cache service, stores it on the episode screen and loads the cache file.
 * For the current track it refreshes the cache status. It restores saved progress unless the audio
 * service is already on that exact track, then updates the download menu. On disconnect the
 * service reference and bound flag are cleared.
 */
package com.stream.murotal.alquran;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class EpisodeCacheServiceConnection2 implements ServiceConnection {
	final Podcast17067_Episode episode;
	
	EpisodeCacheServiceConnection2(Podcast17067_Episode episode) {
		this.episode = episode;
	}

	@Override
	public final void onServiceConnected(ComponentName className, IBinder service) {
		episode.audioCache = (AudioCacheService)((ServiceBinder)service).getService();
		episode.cacheServiceBound = true;
		
		if (episode.audioCache != null) {
			episode.audioCache.requestCacheFile("Podcast17067_cache.dat");
			
			if (episode.playlist != null) {
				AudioItem item = episode.playlist.getItem(episode.currentTrack);
				
				if (item != null) {
					String url = item.getUri();
					episode.updateCacheStatus(url);
					
					if (episode.audioService != null) {
						// Needs both a matching playlist and the same track index; e.g. the
						// service on track 2 while the screen shows track 3 gives false, so the
						// saved progress for track 3 is restored.
						boolean sameIndex = episode.playlist.matches(
		    					episode.audioService.getPlaylist()) && 
		    					episode.audioService.getTrackIndex() == episode.currentTrack;
		    			
		    			if (!sameIndex)
		    				episode.restoreProgress(url);
					}
		    		else
		    			episode.restoreProgress(url);
				}			
				// The download menu is updated even when the current item is null.
				episode.updateDownloadMenu();
			}
		}
	}
	
	@Override
	public final void onServiceDisconnected(ComponentName className) {
		episode.cacheServiceBound = false;
		episode.audioCache = null;
	}
}
