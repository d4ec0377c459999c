/*
 * Connects Podcast17075 to the audio cache service. On connect it stores the service, loads the
 * shared cache file, and turns caching on in the audio service when both hold matching playlists.
 * It then gives the cache to the list adapter and starts the refresh task. On disconnect it clears
 * the bound flag, stops the time blinker and removes the cache from the adapter.
 */
package com.stream.murotal.alquran;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection9 implements ServiceConnection {
    final Podcast17075 podcast;

    CacheServiceConnection9(Podcast17075 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        this.podcast.audioCacheService = (AudioCacheService) ((ServiceBinder) iBinder).getService();
        this.podcast.audioCacheBound = true;
        // The same file name is used by EpisodeCacheConnection8, so the list and episode screens
        // read the same stored entries.
        this.podcast.audioCacheService.requestCacheFile("Podcast17075_cache.dat");
        // Caching is enabled only when an audio service is bound, a playlist exists and the two
        // playlists match.
        if (!(this.podcast.audioService == null || this.podcast.playlist == null || !this.podcast.playlist.matches(this.podcast.audioService.getPlaylist()))) {
            this.podcast.audioService.setCacheEnabled(true);
        }
        PlaylistAdapter playlistAdapter = (PlaylistAdapter) this.podcast.getListAdapter();
        if (playlistAdapter != null) {
            playlistAdapter.setCache(this.podcast.audioCacheService);
        }
        this.podcast.startCacheTask();
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        this.podcast.audioCacheBound = false;
        this.podcast.stopTimeBlinker();
        PlaylistAdapter playlistAdapter = (PlaylistAdapter) this.podcast.getListAdapter();
        if (playlistAdapter != null) {
            playlistAdapter.setCache(null);
        }
    }
}
