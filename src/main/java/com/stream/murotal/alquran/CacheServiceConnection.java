/*
 * Connects a Podcast17058_Episode screen to the audio cache service. On connect it stores the
 * service and requests its cache file. When a playlist is loaded, it refreshes the cache status of
 * the track at currentTrackIndex and then the menu items. On disconnect the bound flag is cleared
 * and the reference nulled.
 */
package com.stream.murotal.alquran;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection implements ServiceConnection {
    final Podcast17058_Episode episode;

    CacheServiceConnection(Podcast17058_Episode e) {
        episode = e;
    }

    @Override
    public final void onServiceConnected(ComponentName name,
            IBinder service) {
        ServiceBinder binder = (ServiceBinder) service;
        episode.cacheService = (AudioCacheService) binder.getService();
        episode.cacheServiceBound = true;
        if (episode.cacheService != null) {
            episode.cacheService.requestCacheFile("Podcast17058_cache.dat");
            if (episode.playlist != null) {
                AudioItem item = episode.playlist
                        .getItem(episode.currentTrackIndex);
                if (item != null) {
                    episode.updateCacheStatus(item.getUri());
                    if (episode.audioService != null) {
                        Playlist servicePlaylist = episode.audioService
                                .getPlaylist();
                        // Progress status is refreshed unless the player holds a matching playlist
                        // at this same index; with no audio service bound it is always refreshed.
                        boolean isSame = false;
                        if (episode.playlist.matches(servicePlaylist)
                                && episode.audioService.getTrackIndex() == episode.currentTrackIndex) {
                            isSame = true;
                        }
                        if (!isSame) {
                            episode.updateCacheStatusProgress(item.getUri());
                        }
                    } else {
                        episode.updateCacheStatusProgress(item.getUri());
                    }
                }
                // Menu items are refreshed whenever a playlist exists, even if the indexed item is
                // null.
                episode.updateMenuItems();
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        episode.cacheServiceBound = false;
        episode.cacheService = null;
    }
}
