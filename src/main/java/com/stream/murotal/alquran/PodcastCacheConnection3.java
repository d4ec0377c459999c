/*
 * Cache-service connection for the Podcast17065 list screen. On connect it stores the service and
 * requests the screen's cache file. It enables caching on the player when the player holds this
 * playlist, hands the cache to the list adapter and starts a CacheRefreshTask2 to reconcile the
 * records. Disconnect clears the service and detaches it from the adapter.
 */
package com.stream.murotal.alquran;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PodcastCacheConnection3 implements ServiceConnection {

    final Podcast17065 podcast;

    PodcastCacheConnection3(Podcast17065 activity) {
        podcast = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder service) {
        podcast.audioCache = (AudioCacheService) ((ServiceBinder) service).getService();
        podcast.audioCacheBound = true;
        podcast.audioCache.requestCacheFile("Podcast17065_cache.dat");

        if (podcast.audioService != null && podcast.playlist != null
                && podcast.playlist.matches(podcast.audioService.getPlaylist())) {
            podcast.audioService.setCacheEnabled(true);
        }

        // The adapter must be a PlaylistAdapter or this cast throws; a missing adapter is simply
        // skipped.
        PlaylistAdapter adapter = (PlaylistAdapter) podcast.getListAdapter();
        if (adapter != null) {
            adapter.setCache(podcast.audioCache);
        }

        (podcast.cacheLoadTask = new CacheRefreshTask2(podcast)).execute();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        podcast.audioCacheBound = false;
        podcast.audioCache = null;

        PlaylistAdapter adapter = (PlaylistAdapter) podcast.getListAdapter();
        if (adapter != null) {
            adapter.setCache((KeyValueCache) null);
        }
    }
}
