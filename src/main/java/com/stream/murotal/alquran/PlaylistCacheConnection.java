/*
 * Binds the playlist screen to the audio cache service and loads that screen's cache file. It
 * enables caching on the playback service only when the service holds the same playlist, gives the
 * cache to the list adapter and refreshes the cache status. Disconnect stops the time blinker and
 * detaches the cache from the adapter.
 */
package com.stream.murotal.alquran;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Listener for audio cache service connection
 */
final class PlaylistCacheConnection implements ServiceConnection
{
	final Podcast17058 podcast;
	
	PlaylistCacheConnection(Podcast17058 podcast)
	{
		this.podcast = podcast;
	}
	
	@Override
	public void onServiceConnected(ComponentName name, IBinder service)
	{
		podcast.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
		podcast.audioCacheBound = true;
		podcast.audioCacheService.requestCacheFile("Podcast17058_cache.dat");
		
		if (podcast.audioService != null && podcast.playlist != null)
		{
			if (podcast.playlist.matches(podcast.audioService.getPlaylist()))
			{
				podcast.audioService.setCacheEnabled(true);
			}
		}
		
		PlaylistAdapter adapter = (PlaylistAdapter) podcast.getListAdapter();
		if (adapter != null)
		{
			adapter.setCache(podcast.audioCacheService);
		}
		
		podcast.updateCacheStatus();
	}
	
	@Override
	public void onServiceDisconnected(ComponentName name) 
	{
		podcast.audioCacheBound = false;
		
		podcast.stopTimeBlinker();
		
		PlaylistAdapter adapter = (PlaylistAdapter) podcast.getListAdapter();
		if (adapter != null)
		{
			// The cast to KeyValueCache chooses which setCache overload receives the null.
			adapter.setCache((KeyValueCache) null);
		}
	}
}
