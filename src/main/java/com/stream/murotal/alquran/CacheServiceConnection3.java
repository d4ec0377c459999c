/*
 * Receives the cache service for Podcast17066, stores it, sets cacheServiceBound and asks it for
 * the cache file before anything reads it. Caching in the audio service is switched on only when
 * the activity's playlist matches the one that service holds. The list adapter is given the cache
 * so rows can show each item's state, and a cache sync then runs.
 */
package com.stream.murotal.alquran;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection3
implements ServiceConnection {

    final Podcast17066 podcast;

    CacheServiceConnection3(Podcast17066 section3) {
        this.podcast = section3;
    }

    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        this.podcast.audioCacheService = (AudioCacheService)((ServiceBinder)iBinder).getService();
        this.podcast.cacheServiceBound = true;
        // EpisodeCacheConnection5 requests the same file name, so both screens read one cache
        // file.
        this.podcast.audioCacheService.requestCacheFile("Podcast17066_cache.dat");
        // If the audio service is not bound yet, its caching stays as AudioServiceConnection3 set
        // it.
        if (this.podcast.audioService != null && this.podcast.playlist != null
                && this.podcast.playlist.matches(this.podcast.audioService.getPlaylist())) {
            this.podcast.audioService.setCacheEnabled(true);
        }
        // The adapter may not exist yet; in that case only the sync below runs.
        PlaylistAdapter playlistAdapter = (PlaylistAdapter)this.podcast.getListAdapter();
        if (playlistAdapter != null) {
            playlistAdapter.setCache(this.podcast.audioCacheService);
        }
        this.podcast.startCacheSync();
    }

    public void onServiceDisconnected(ComponentName componentName) {
        this.podcast.cacheServiceBound = false;
        // On disconnect the time stops blinking and the adapter's reference is cleared, so the list
        // keeps no reference to the lost service.
        this.podcast.stopTimeBlinker();
        PlaylistAdapter playlistAdapter = (PlaylistAdapter)this.podcast.getListAdapter();
        if (playlistAdapter != null) {
            playlistAdapter.setCache((KeyValueCache)null);
        }
    }
}
