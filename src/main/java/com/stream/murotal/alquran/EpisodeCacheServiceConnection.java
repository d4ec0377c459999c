/*
 * Binds the episode screen to the audio cache service. On connect it stores the service, loads
 * this screen's cache file and refreshes the status for the current track. It restores the saved
 * seek position unless the audio service is already on this very track. On disconnect it drops the
 * reference so later callers see the cache as absent.
 */
package com.stream.murotal.alquran;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class EpisodeCacheServiceConnection
implements ServiceConnection {
    final Podcast17060_Episode episode;

    EpisodeCacheServiceConnection(Podcast17060_Episode episode) {
        this.episode = episode;
    }

    public final void onServiceConnected(ComponentName className, IBinder service) {
        ServiceBinder binder = (ServiceBinder)service;
        this.episode.cacheService = (AudioCacheService)binder.getService();
        this.episode.cacheServiceBound = true;
        if (this.episode.cacheService != null) {
            // The cache file must be requested before any status or seek lookups below read from
            // the cache.
            this.episode.cacheService.requestCacheFile("Podcast17060_cache.dat");
            if (this.episode.playlist != null) {
                // The item is looked up by the screen's own currentTrackIndex, not by the
                // service's index.
                AudioItem item = this.episode.playlist.getItem(this.episode.currentTrackIndex);
                if (item != null) {
                    this.episode.updateStatusFor(item.getUri());
                    if (this.episode.audioService != null) {
                        boolean playlistMatch = this.episode.playlist.matches(this.episode.audioService.getPlaylist());
                        // A track matches only when the playlists match and the service's track
                        // index equals currentTrackIndex.
                        boolean trackMatch = playlistMatch && this.episode.audioService.getTrackIndex() == this.episode.currentTrackIndex;
                        // When the service is playing this track, the live position drives the
                        // seek bar, so the cached position is restored only otherwise.
                        if (!trackMatch) {
                            this.episode.updateSeekFromCache(item.getUri());
                        }
                    } else {
                        this.episode.updateSeekFromCache(item.getUri());
                    }
                }
                this.episode.updateMenuItems();
            }
        }
    }

    public final void onServiceDisconnected(ComponentName name) {
        this.episode.cacheServiceBound = false;
        this.episode.cacheService = null;
    }
}
