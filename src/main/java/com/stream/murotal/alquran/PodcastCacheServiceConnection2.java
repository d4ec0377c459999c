/*
 * Binding callback for the audio cache service on the playlist screen. On connect it loads the
 * screen's cache file and enables caching on the audio service only if that service holds the
 * screen's playlist. It then hands the cache to the list adapter and starts the cache load.
 * Disconnect clears the bound flag, stops the time blinker and detaches the cache from the
 * adapter.
 */
package com.stream.murotal.alquran;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PodcastCacheServiceConnection2 implements ServiceConnection {
	final Podcast17070 podcast;

	PodcastCacheServiceConnection2(Podcast17070 podcast) {
		this.podcast = podcast;
	}

	/** Called when the audio cache service is connected by the OS. */
	@Override
	public final void onServiceConnected(ComponentName className, IBinder service) {
		podcast.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
		podcast.audioCacheBound = true;

		podcast.audioCacheService.requestCacheFile("Podcast17070_cache.dat");

		if (podcast.audioService != null && podcast.playlist != null && podcast.playlist.matches(podcast.audioService.getPlaylist())) {
			podcast.audioService.setCacheEnabled(true);
		}

		PlaylistAdapter adapter = (PlaylistAdapter) podcast.getListAdapter();
		if (adapter != null) {
			adapter.setCache(podcast.audioCacheService);
		}

		podcast.startCacheLoad();
	}

	/** Called when the audio cache service crashes or is killed. */
	@Override
	public final void onServiceDisconnected(ComponentName className) {
		podcast.audioCacheBound = false;
		podcast.stopTimeBlinker();

		PlaylistAdapter adapter = (PlaylistAdapter) podcast.getListAdapter();
		if (adapter != null) {
			// The cast selects the setCache overload that takes a KeyValueCache.
			adapter.setCache((KeyValueCache) null);
		}
	}
}
