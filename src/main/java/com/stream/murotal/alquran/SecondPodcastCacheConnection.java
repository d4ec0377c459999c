/*
 * Connects the second podcast screen to the audio cache service, using its own file
 * Podcast17077_cache.dat. On connect it enables caching in the player only when the player holds
 * this screen's playlist. It then hands the cache to the list adapter and starts the cache task.
 * On disconnect it stops the time blinker and detaches the cache from the adapter.
 */
package com.stream.murotal.alquran;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class SecondPodcastCacheConnection
implements ServiceConnection
{
    final Podcast17077 podcast;

    SecondPodcastCacheConnection(Podcast17077 owner)
    {
        podcast = owner;
    }

    public final void onServiceConnected(ComponentName name, IBinder binder)
    {
        podcast.audioCacheService = (AudioCacheService)((ServiceBinder)binder).getService();
        podcast.audioCacheBound = true;
        podcast.audioCacheService.requestCacheFile("Podcast17077_cache.dat");
        if(podcast.audioService != null && podcast.playlist != null && podcast.playlist.matches(podcast.audioService.getPlaylist()))
            podcast.audioService.setCacheEnabled(true);
        PlaylistAdapter playlistAdapter = (PlaylistAdapter)podcast.getListAdapter();
        if(playlistAdapter != null)
            playlistAdapter.setCache(podcast.audioCacheService);
        // The task starts last, so it sees audioCacheService already set.
        podcast.startCacheTask();
    }

    public final void onServiceDisconnected(ComponentName name)
    {
        podcast.audioCacheBound = false;
        podcast.stopTimeBlinker();
        PlaylistAdapter playlistAdapter = (PlaylistAdapter)podcast.getListAdapter();
        if(playlistAdapter != null)
            playlistAdapter.setCache((KeyValueCache) null);
    }
}
