package com.stream.murotal.alquran;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection10 implements ServiceConnection
{

	final Podcast17078 podcast;


	CacheServiceConnection10(Podcast17078 podcast) {
		this.podcast = podcast;
	}

	@Override
	public final void onServiceConnected(final ComponentName className, final IBinder service)
	{
		podcast.audioCacheService = (AudioCacheService) ((ServiceBinder)service).getService();
		podcast.audioCacheBound = true;
		// The cache file is requested right after binding, before caching is enabled or the
		// adapter gets the service.
		podcast.audioCacheService.requestCacheFile("Podcast17078_cache.dat");

        // Enable caching on the audio service if it is playing our playlist
        if ((podcast.audioService != null)
                && (podcast.playlist != null)
                && (podcast.playlist.matches(podcast.audioService.getPlaylist()))) {
            // Caching is enabled only when the audio service plays this podcast's playlist.
            podcast.audioService.setCacheEnabled(true);
        }

        // Set the cache service for the adapter
    	final PlaylistAdapter plAdapter = (PlaylistAdapter)podcast.getListAdapter();
    	if (plAdapter != null) {
    		plAdapter.setCache(podcast.audioCacheService);
    	}

        podcast.loadCache();
	}

	
	@Override
	public final void onServiceDisconnected(final ComponentName className)
	{
        // Only the flag and the adapter's reference are cleared; audioCacheService keeps its
        // reference.
        podcast.audioCacheBound = false;
        
        podcast.cache = null;
        
        // Remove the adapter's reference to the cache service so we don't continue trying to use it
    	final PlaylistAdapter plAdapter = (PlaylistAdapter)podcast.getListAdapter();
    	if (plAdapter != null)
    	{
    		plAdapter.setCache((KeyValueCache) null);
    	}

	}
}
