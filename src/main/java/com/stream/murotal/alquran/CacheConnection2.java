/*
 * Binds Podcast17080_Episode to AudioCacheService and points it at this screen's cache file. For
 * the shown track it refreshes the cache status and takes the position from the cache unless the
 * audio service is on that track, then updates the menu items.
 */
package com.stream.murotal.alquran;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * AudioCacheService connection for EpisodeActivity
 */
final class CacheConnection2 implements ServiceConnection
{
	final Podcast17080_Episode episode;
	
	CacheConnection2(Podcast17080_Episode episode)
	{
		this.episode = episode;
	}
	
	@Override
	public void onServiceConnected(ComponentName name, IBinder service)
	{
        ServiceBinder binder = (ServiceBinder) service;
        episode.cacheService = (AudioCacheService) binder.getService();
        episode.cacheBound = true;
        
        if (episode.cacheService != null)
        {
        	episode.cacheService.requestCacheFile("Podcast17080_cache.dat");
        	
        	if (episode.playlist != null)
        	{
        		AudioItem item = episode.playlist.getItem(episode.currentTrack);
        		// A null item from getItem skips the status and progress steps; updateMenuItems
        		// still runs.
        		if (item != null)
        		{
	            	episode.updateCacheStatus(item.getUri());
	            	if (episode.audioService != null)
	            	{
			            // Lists that don't match, a different service index, or no audio service
			            // at all all lead to updateProgressFromCache. For example, service index 2
			            // against currentTrack 5 restores, while index 5 on the same list does
			            // not.
			            boolean isActive = (episode.playlist != null && episode.playlist.matches(episode.audioService.getPlaylist()));
						boolean isCurrent = (isActive && episode.audioService.getTrackIndex() == episode.currentTrack);
						if (!isCurrent)
						{
				            episode.updateProgressFromCache(item.getUri());
			            }
	            	}
	            	else
	            	{
	        			episode.updateProgressFromCache(item.getUri());
	        		}
        		}
        		
        		episode.updateMenuItems();
        	}        	
        }
	}
	
	@Override
	public void onServiceDisconnected(ComponentName name) 
	{		
		episode.cacheBound = false;
		episode.cacheService = null;
	}
}
