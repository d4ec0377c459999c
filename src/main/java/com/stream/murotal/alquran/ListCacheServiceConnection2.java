/*
 * Connects the list screen to the audio cache service. On connect it stores the service, marks it
 * bound and requests this screen's cache file. It then enables caching in the audio service when
 * that service plays the same playlist, gives the cache to the list adapter and starts the cache
 * task. On disconnect it clears the bound flag, stops the time blinker and sets the adapter's
 * cache to null, while audioCache keeps its last value.
 */
package com.stream.murotal.alquran;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class ListCacheServiceConnection2 implements ServiceConnection {
    final Podcast17071 podcast;

    ListCacheServiceConnection2(Podcast17071 podcast17071) {
        this.podcast = podcast17071;
    }

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        this.podcast.audioCache = (AudioCacheService) ((ServiceBinder) iBinder).getService();
        this.podcast.audioCacheBound = true;
        this.podcast.audioCache.requestCacheFile("Podcast17071_cache.dat");
        if (this.podcast.audioService != null && this.podcast.playlist != null && this.podcast.playlist.matches(this.podcast.audioService.getPlaylist())) {
            this.podcast.audioService.setCacheEnabled(true);
        }
        PlaylistAdapter playlistAdapter = (PlaylistAdapter) this.podcast.getListAdapter();
        if (playlistAdapter != null) {
            playlistAdapter.setCache(this.podcast.audioCache);
        }
        this.podcast.startCacheTask();
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        this.podcast.audioCacheBound = false;
        this.podcast.stopTimeBlinker();
        PlaylistAdapter playlistAdapter = (PlaylistAdapter) this.podcast.getListAdapter();
        if (playlistAdapter != null) {
            playlistAdapter.setCache((KeyValueCache) null);
        }
    }
}
