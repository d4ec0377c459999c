/*
 * Connects the podcast screen to the audio cache service. On connect it stores the service, loads
 * the screen's cache file, and turns on caching in the player only when the player holds this
 * screen's playlist. It then gives the cache to the list adapter and starts the cache load task.
 * On disconnect it clears the bound flag, stops the time blinker and detaches the cache from the
 * adapter.
 */
package com.stream.murotal.alquran;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheConnection4 implements ServiceConnection {
    final Podcast17076 podcast;

    CacheConnection4(Podcast17076 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        // The binder is cast to ServiceBinder, so the bound service must hand out that type.
        podcast.cacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
        podcast.cacheServiceBound = true;
        podcast.cacheService.requestCacheFile("Podcast17076_cache.dat");
        if (this.podcast.audioService != null && this.podcast.playlist != null && this.podcast.playlist.matches(this.podcast.audioService.getPlaylist())) {
            this.podcast.audioService.setCacheEnabled(true);
        }
        PlaylistAdapter playlistAdapter = (PlaylistAdapter) this.podcast.getListAdapter();
        if (playlistAdapter != null) {
            playlistAdapter.setCache(this.podcast.cacheService);
        }
        // This runs last, so the task finds cacheService already set.
        this.podcast.startCacheLoadTask();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        podcast.cacheServiceBound = false;
        this.podcast.stopTimeBlinker();
        PlaylistAdapter playlistAdapter = (PlaylistAdapter) this.podcast.getListAdapter();
        if (playlistAdapter != null) {
            // The cast gives the null argument a static type for choosing setCache.
            playlistAdapter.setCache((KeyValueCache) null);
        }
    }
}
