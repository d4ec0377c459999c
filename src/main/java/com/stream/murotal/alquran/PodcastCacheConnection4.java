/*
 * Connects the podcast list screen to the audio cache service. On connect it requests the podcast
 * cache file, enables caching in the player when the player runs the same playlist, gives the
 * cache to the list adapter and starts the cache sync task. On disconnect it clears the bound
 * flag, stops the time blinker and detaches the cache from the adapter.
 */
package com.stream.murotal.alquran;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * @see android.content.ServiceConnection#onServiceConnected(android.content.ComponentName, android.os.IBinder)
 */
final class PodcastCacheConnection4 implements ServiceConnection {
	PodcastCacheConnection4(Podcast17074 podcast) {
		super();
		this.podcast = podcast;
	}

	private final Podcast17074 podcast;

	@Override
	public void onServiceConnected(
			ComponentName componentName,
			IBinder iBinder) {
		// No null check follows, so getService must return a cache service here or the request
		// below fails.
		podcast.audioCacheService = (AudioCacheService) ((ServiceBinder)iBinder).getService();
        podcast.audioCacheBound = true;
        podcast.audioCacheService.requestCacheFile("Podcast17074_cache.dat");

        if (podcast.audioService != null && podcast.playlist != null &&
                podcast.playlist.matches(podcast.audioService.getPlaylist())) {
            // The service is already running our playlist
            podcast.audioService.setCacheEnabled(true);
        }

        // The adapter can be null if no list adapter is set; the cache is attached only when one
        // exists.
        PlaylistAdapter adapter = (PlaylistAdapter) podcast.getListAdapter();
        if (adapter != null) {
            adapter.setCache(podcast.audioCacheService);
        }

        // Started last, so the task sees the cache service and the adapter's cache already set.
        podcast.startCacheTask();
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		podcast.audioCacheBound = false;

        podcast.stopTimeBlinker();

        // Only the bound flag is cleared on disconnect; audioCacheService keeps its reference.
        PlaylistAdapter adapter = (PlaylistAdapter) podcast.getListAdapter();
        if (adapter != null) {
            // Clear the adapter's cache service; it is set again on reconnect.
            adapter.setCache((KeyValueCache)null);
        }
	}
}
