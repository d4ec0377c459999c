/*
 * Ties Podcast17067 to the cache service. On connect it stores the service and loads the
 * activity's cache file. It then turns on caching in the audio service when both share the
 * playlist, gives the cache to the list adapter and starts the cache check task. On disconnect it
 * clears the bound flag, stops the time blinker and detaches the cache from the adapter.
 */
package com.stream.murotal.alquran;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection4 implements ServiceConnection {
	final Podcast17067 activity;
	
	CacheServiceConnection4(Podcast17067 activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onServiceConnected(ComponentName className, IBinder service) {
		// audioCacheService must be set before startCacheTask, because CacheCheckTask returns at
		// once when it is null.
		activity.audioCacheService = (AudioCacheService)((ServiceBinder)service).getService();
		activity.audioCacheBound = true;
		activity.audioCacheService.requestCacheFile("Podcast17067_cache.dat");
		activity.getPlayerType();
		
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
		
		activity.startCacheTask();
	}

	@Override
	public final void onServiceDisconnected(ComponentName className) {
		activity.audioCacheBound = false;
		activity.stopTimeBlinker();
		activity.getPlayerType();
		PlaylistAdapter adapter = (PlaylistAdapter)activity.getListAdapter(); 
		if (adapter != null)
			adapter.setCache(null);
	}
}
