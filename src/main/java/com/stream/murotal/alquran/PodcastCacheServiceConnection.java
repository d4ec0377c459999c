/*
 * Same flow as CacheServiceConnection4, but for Podcast17068. On connect it stores the cache
 * service, loads Podcast17068's cache file, turns on caching in the audio service when the
 * playlists match, gives the cache to the adapter and starts the cache refresh task. On disconnect
 * it clears the bound flag, stops the blinker and detaches the cache from the adapter.
 */
package com.stream.murotal.alquran;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PodcastCacheServiceConnection implements ServiceConnection {
	final Podcast17068 activity;
	
	PodcastCacheServiceConnection(Podcast17068 activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onServiceConnected(ComponentName className, IBinder service) {
		activity.audioCacheService = (AudioCacheService)((ServiceBinder)service).getService();
		activity.audioCacheBound = true;
		// Each activity names its own cache file, so the two screens keep separate cache records.
		activity.audioCacheService.requestCacheFile("Podcast17068_cache.dat");
		activity.getPlaybackSource();
		
		if (activity.audioService != null) {
			if (activity.playlist != null) {
				Playlist currentList = activity.audioService.getPlaylist(); 
				if (activity.playlist.matches(currentList))
					activity.audioService.setCacheEnabled(true);
			}
		}
		
		PlaylistAdapter adapter = (PlaylistAdapter)activity.getListAdapter(); 
		if (adapter != null)
			adapter.setCache(activity.audioCacheService);
		
		activity.startCacheRefreshTask();
	}

	@Override
	public final void onServiceDisconnected(ComponentName className) {
		activity.audioCacheBound = false;
		activity.stopTimeBlinker();
		activity.getPlaybackSource();
		PlaylistAdapter adapter = (PlaylistAdapter)activity.getListAdapter(); 
		if (adapter != null)
			adapter.setCache(null);
	}
}
