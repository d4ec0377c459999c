package com.stream.murotal.alquran;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the cache service to the episode screen, loads its cache file, then refreshes status,
 * progress and the download menu.
 */
final class CacheServiceConnection8 implements ServiceConnection {
    final Podcast17072_Episode episode;

    CacheServiceConnection8(Podcast17072_Episode episode) {
        this.episode = episode;
    }

    /**
     * Audio cache service connection callback.
     * Initiates a bound cache service and loads its cache file.
     * Updates download state.
     */
    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder serviceBinder) {
        ServiceBinder binder = (ServiceBinder) serviceBinder;
        this.episode.audioCacheService = (AudioCacheService) binder.getService();
        // The bound flag is set before the null check, so it is true even when getService returned
        // null.
        this.episode.cacheServiceBound = true;

        if (this.episode.audioCacheService != null) {
            // Each screen has its own cache file; the playlist screen loads
            // Podcast17073_cache.dat.
            this.episode.audioCacheService.requestCacheFile("Podcast17072_cache.dat");

            if (this.episode.playlist != null) {
                AudioItem audioItem = this.episode.playlist.getItem(this.episode.currentTrackIndex);

                if (audioItem != null) {
                    this.episode.updateStatus(audioItem.getUri());

                    // Progress is read from the cache when there is no player, or when the player
                    // is on another playlist or track. The track being played takes its progress
                    // from the player instead.
                    if (this.episode.audioService == null) {
                    /* playback service is missing */
                        this.episode.updateProgressFromCache(audioItem.getUri());
                    } else {
                    /* we need to determine the cache state in this case */

                        boolean current = (this.episode.playlist.matches(this.episode.audioService.getPlaylist()))
                                && (this.episode.audioService.getTrackIndex() == this.episode.currentTrackIndex);

                        if (!current) {
                        /* setting progress from cache data if no streaming */
                            this.episode.updateProgressFromCache(audioItem.getUri());
                        }
                    }
                }

                // The download menu is refreshed only when the screen has a playlist.
                this.episode.updateDownloadMenu();
            }
        }
    }

    /**
     * Audio cache service disconnection callback.
     */
    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        this.episode.cacheServiceBound = false;
        this.episode.audioCacheService = null;
    }
}
