package com.stream.murotal.alquran;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the cache service to the playlist screen and hands it to the list adapter.
 */
final class PlaylistCacheConnection3 implements ServiceConnection {
    final Podcast17073 podcast;

    PlaylistCacheConnection3(Podcast17073 podcast) {
        this.podcast = podcast;
    }

    /**
     * Audio Cache callback.
     * Delegates cache operations to the bound Cache service, consumes the binder interface
     * and loads the cache file.
     */
    @Override
    public final void onServiceConnected(ComponentName name, IBinder serviceBinder) {
        ServiceBinder binder = (ServiceBinder) serviceBinder;
        podcast.audioCacheService = (AudioCacheService) binder.getService();
        podcast.audioCacheBound = true;
        // This screen's own cache file, as the episode screen's.
        podcast.audioCacheService.requestCacheFile("Podcast17073_cache.dat");

        if (podcast.audioService != null) {
            boolean current = (podcast.playlist != null) && (podcast.playlist.matches(podcast.audioService.getPlaylist()));

            // The player is marked active only when it plays this screen's playlist.
            if (current) {
                /* the playback service plays this Activity's Playlist */
                podcast.audioService.setCacheEnabled(true);
            }
        }

        PlaylistAdapter adapter = (PlaylistAdapter) podcast.getListAdapter();

        // The adapter reads cache state through this reference, so it is set as soon as the
        // service is known.
        if (adapter != null) {
            /*
             * Adapter requires cache Service reference
             * to carry on its job
             * */
            adapter.setCache(podcast.audioCacheService);
        }


        podcast.startCacheStateTask();
    }

    /**
     * Audio Cache service disconnection callback.
     */
    @Override
    public final void onServiceDisconnected(ComponentName name) {
        podcast.audioCacheBound = false;
        // On disconnect, the blinking stops and the adapter is given null so it
        // stops reading from the lost service.
        podcast.stopTimeBlinker();

        PlaylistAdapter adapter = (PlaylistAdapter) podcast.getListAdapter();

        if (adapter != null) {
            /* Adapter requires no cache  */
            adapter.setCache((KeyValueCache) null);
        }
    }
}
