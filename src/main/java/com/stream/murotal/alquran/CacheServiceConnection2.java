/*
 * Connects a Podcast17059 screen to the audio cache service. On connect it hands the service to
 * the list adapter and starts the cache status task; on disconnect it detaches the service from
 * the adapter and stops the time blinker.
 */
package com.stream.murotal.alquran;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.widget.ListAdapter;

final class CacheServiceConnection2 implements ServiceConnection {
    final Podcast17059 podcast;

    CacheServiceConnection2(Podcast17059 p) {
        podcast = p;
    }

    @Override
    public final void onServiceConnected(ComponentName name,
            IBinder service) {
        ServiceBinder binder = (ServiceBinder) service;
        podcast.audioCacheService = (AudioCacheService) binder.getService();
        podcast.cacheServiceBound = true;
        podcast.audioCacheService.requestCacheFile("Podcast17059_cache.dat");
        if (podcast.audioService != null && podcast.playlist != null) {
            if (podcast.playlist
                    .matches(podcast.audioService.getPlaylist())) {
                // Downloaded tracks play from the cache when the player already holds this
                // screen's playlist.
                podcast.audioService.setCacheEnabled(true);
            }
        }

        ListAdapter adapter = podcast.getListAdapter();
        // The cast requires the list adapter to be a PlaylistAdapter or null; a null adapter is
        // skipped.
        PlaylistAdapter playlistAdapter = (PlaylistAdapter) adapter;
        if (playlistAdapter != null) {
            playlistAdapter.setCache(podcast.audioCacheService);
        }
        podcast.startCacheStatusTask();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // Disconnect resets the bound flag, stops the time blinker and gives the adapter a null
        // cache; the same PlaylistAdapter cast rule applies.
        podcast.cacheServiceBound = false;
        podcast.stopTimeBlinker();
        ListAdapter adapter = podcast.getListAdapter();
        PlaylistAdapter playlistAdapter = (PlaylistAdapter) adapter;
        if (playlistAdapter != null) {
            playlistAdapter.setCache((KeyValueCache) null);
        }
    }
}
