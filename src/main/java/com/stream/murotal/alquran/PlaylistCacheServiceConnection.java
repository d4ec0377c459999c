/*
 * Binds the playlist screen to the audio cache service. On connect it loads this screen's cache
 * file and enables caching on the audio service when that service plays this playlist. It also
 * attaches the cache to the list adapter and starts the cache refresh task. On disconnect it stops
 * the time blinker and detaches the cache from the adapter.
 */
package com.stream.murotal.alquran;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaylistCacheServiceConnection
implements ServiceConnection {
    final Podcast17061 podcast;

    PlaylistCacheServiceConnection(Podcast17061 podcast) {
        this.podcast = podcast;
    }

    public final void onServiceConnected(ComponentName className, IBinder service) {
        ServiceBinder binder = (ServiceBinder)service;
        this.podcast.audioCacheService = (AudioCacheService)binder.getService();
        this.podcast.audioCacheBound = true;
        // The cache file is loaded before the adapter and the refresh task start reading entries.
        this.podcast.audioCacheService.requestCacheFile("Podcast17061_cache.dat");
        // Caching is turned on only when the audio service's playlist matches this screen's
        // playlist.
        if (this.podcast.audioService != null && this.podcast.playlist != null && this.podcast.playlist.matches(this.podcast.audioService.getPlaylist())) {
            this.podcast.audioService.setCacheEnabled(true);
        }
        PlaylistAdapter adapter = (PlaylistAdapter)this.podcast.getListAdapter();
        if (adapter != null) {
            adapter.setCache(this.podcast.audioCacheService);
        }
        // The refresh task reconciles cache states now that the cache is available.
        this.podcast.startCacheTask();
    }

    public final void onServiceDisconnected(ComponentName name) {
        this.podcast.audioCacheBound = false;
        this.podcast.stopTimeBlinker();
        PlaylistAdapter adapter = (PlaylistAdapter)this.podcast.getListAdapter();
        if (adapter != null) {
            adapter.setCache((KeyValueCache)null);
        }
    }
}
