package com.stream.murotal.alquran;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Connects Podcast17079 to the AudioCacheService: loads this podcast's cache file, gives the
 * cache to the list's adapter and starts the cache clean-up over the playlist.
 */
final class Podcast17079CacheServiceConnection implements ServiceConnection {
	final Podcast17079 podcast;

	Podcast17079CacheServiceConnection(Podcast17079 podcast) {
		this.podcast = podcast;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		podcast.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
		podcast.cacheServiceBound = true;
		podcast.audioCacheService.requestCacheFile("Podcast17079_cache.dat");

		PlaylistAdapter adapter = (PlaylistAdapter) podcast.getListAdapter();
		if (adapter != null) {
			adapter.setCache(podcast.audioCacheService);
		}

		// onStop cancels whichever task is current.
		podcast.cacheLoadTask = new Podcast17079CacheCleanupTask(podcast);
		podcast.cacheLoadTask.execute();
	}

	/**
	 * Clears the bound flag and detaches the cache from the list adapter.
	 */
	@Override
	public void onServiceDisconnected(ComponentName name) {
		podcast.cacheServiceBound = false;
		podcast.adapterCallback = null;

		PlaylistAdapter adapter = (PlaylistAdapter) podcast.getListAdapter();
		if (adapter != null) {
			adapter.setCache((KeyValueCache) null);
		}
	}
}
