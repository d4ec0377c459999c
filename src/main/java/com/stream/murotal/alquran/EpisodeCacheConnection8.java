/*
 * Connects Podcast17075_Episode to the audio cache service. On connect it stores the service and
 * loads the shared cache file. For the episode's current track it refreshes the cache status and
 * restores the saved position, unless the audio service is already on that track. It then updates
 * the menu items. On disconnect both the bound flag and the service reference are cleared.
 */
package com.stream.murotal.alquran;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class EpisodeCacheConnection8 implements ServiceConnection {
    final Podcast17075_Episode episode;

    EpisodeCacheConnection8(Podcast17075_Episode podcast) {
        this.episode = podcast;
    }

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        this.episode.cacheService = (AudioCacheService) ((ServiceBinder) iBinder).getService();
        this.episode.cacheBound = true;
        if (this.episode.cacheService != null) {
            this.episode.cacheService.requestCacheFile("Podcast17075_cache.dat");
            if (this.episode.playlist != null) {
                AudioItem item = this.episode.playlist.getItem(this.episode.trackIndex);
                if (item != null) {
                    this.episode.updateCacheStatus(item.getUri());
                    boolean z = true;
                    if (this.episode.audioService != null) {
                        // z stays true only when the service plays a matching playlist at this
                        // trackIndex; in that case the live position is used and the stored one is
                        // not loaded.
                        if (!(this.episode.playlist.matches(this.episode.audioService.getPlaylist()) && this.episode.audioService.getTrackIndex() == this.episode.trackIndex)) {
                            z = false;
                        }
                        if (!z) {
                            this.episode.updateProgressFromCache(item.getUri());
                        }
                    } else {
                        // With no audio service bound, the stored position is always loaded.
                        this.episode.updateProgressFromCache(item.getUri());
                    }
                }
                // Menu items are updated whenever a playlist exists, even when trackIndex yields
                // no item.
                this.episode.updateMenuItems();
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        this.episode.cacheBound = false;
        this.episode.cacheService = null;
    }
}
