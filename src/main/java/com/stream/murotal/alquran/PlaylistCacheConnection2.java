/*
 * Connects the playlist screen to the audio cache service. On connect it stores the service, loads
 * the screen's cache file, enables caching in the player when it holds this list, hands the cache
 * to the adapter and starts the reconciling task. On disconnect it detaches the cache from both
 * the screen and the adapter.
 */
package com.stream.murotal.alquran;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaylistCacheConnection2 implements ServiceConnection {

    final Podcast17063 podcast;

    PlaylistCacheConnection2(final Podcast17063 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void onServiceConnected(final ComponentName className,
                                         final IBinder service) {
        final ServiceBinder binder = (ServiceBinder) service;
        podcast.audioCacheService = (AudioCacheService) binder
                .getService();
        podcast.audioCacheBound = true;

        podcast.audioCacheService
                .requestCacheFile("Podcast17063_cache.dat");

        // Caching is enabled here only for a matching player list.
        if (podcast.audioService != null
                && podcast.playlist != null) {
            if (podcast.playlist.matches(podcast.audioService
                    .getPlaylist())) {
                podcast.audioService
                        .setCacheEnabled(true);
            }
        }

        final PlaylistAdapter adapter = (PlaylistAdapter) podcast
                .getListAdapter();
        if (adapter != null) {
            adapter.setCache(podcast.audioCacheService);
        }

        // Started after the adapter has the cache, so the task's closing adapter notification
        // redraws with cache data.
        podcast.startCacheLoadTask();

    }

    @Override
    public final void onServiceDisconnected(final ComponentName className) {
        podcast.audioCacheBound = false;
        podcast.audioCacheService = null;

        final PlaylistAdapter adapter = (PlaylistAdapter) podcast
                .getListAdapter();
        if (adapter != null) {
            // The cast selects the KeyValueCache overload of setCache for the null argument.
            adapter.setCache((KeyValueCache) null);
        }
    }
}
