/*
 * Binds the episode screen to the audio cache service. On connect it stores the service on the
 * episode and loads the episode's cache file. For the shown track it refreshes the cache status
 * and restores saved progress, unless the playback service is already on that track. On disconnect
 * it clears the reference and the bound flag.
 */
package com.stream.murotal.alquran;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * AudioCacheService connection for EpisodeActivity
 */
final class EpisodeCacheConnection implements ServiceConnection
{
	final Podcast17057_Episode episode;
	
	EpisodeCacheConnection(Podcast17057_Episode episode)
	{
		this.episode = episode;
	}
	
	@Override
	public void onServiceConnected(ComponentName name, IBinder service)
	{
        ServiceBinder binder = (ServiceBinder) service;
        episode.audioCache = (AudioCacheService) binder.getService();
        episode.cacheBound = true;
        
        if (episode.audioCache != null)
        {
        	episode.audioCache.requestCacheFile("Podcast17057_cache.dat");
        	
        	if (episode.playlist != null)
        	{
        		AudioItem item = episode.playlist.getItem(episode.trackIndex);
        		if (item != null)
        		{
	            	episode.updateCacheStatus(item.getUri());
	            	if (episode.audioService != null)
	            	{
			            // Progress is restored only when the service is not on this track, so a
			            // live playback position is not overwritten by the stored one.
			            boolean isActive = (episode.playlist != null && episode.playlist.matches(episode.audioService.getPlaylist()));
						boolean isCurrent = (isActive && episode.audioService.getTrackIndex() == episode.trackIndex);
						if (!isCurrent)
						{
				            episode.restoreProgress(item.getUri());
			            }
	            	}
	            	else
	            	{
	        			episode.restoreProgress(item.getUri());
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
		episode.audioCache = null;
	}
}
