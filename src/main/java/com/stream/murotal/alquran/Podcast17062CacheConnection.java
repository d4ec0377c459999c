package com.stream.murotal.alquran;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Connects Podcast17062 to the AudioCacheService: loads this podcast's cache file and hands the
 * cache to the player and the list's adapter.
 */
final class Podcast17062CacheConnection implements ServiceConnection {
	final Podcast17062 podcast;

	Podcast17062CacheConnection(Podcast17062 podcast) {
		this.podcast = podcast;
	}

	/**
	 * Cache mode is switched on only when the player holds this same playlist. The cache file's
	 * LOADED broadcast then starts the list's cache pass.
	 */
	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		podcast.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
		podcast.audioCacheBound = true;
		podcast.audioCacheService.requestCacheFile("Podcast17062_cache.dat");

		if (podcast.audioService != null && podcast.playlist != null
				&& podcast.playlist.matches(podcast.audioService.getPlaylist())) {
			podcast.audioService.setCacheEnabled(true);
		}

		PlaylistAdapter adapter = (PlaylistAdapter) podcast.getListAdapter();
		if (adapter != null) {
			adapter.setCache(podcast.audioCacheService);
		}
	}

	/** The adapter may not exist yet, hence the null check. */
	@Override
	public void onServiceDisconnected(ComponentName name) {
		podcast.audioCacheBound = false;
		PlaylistAdapter adapter = (PlaylistAdapter) podcast.getListAdapter();
		if (adapter != null) {
			adapter.setCache((KeyValueCache) null);
		}
	}
}
