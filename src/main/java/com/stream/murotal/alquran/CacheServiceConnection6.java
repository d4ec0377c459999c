/*
 * Connects an episode screen to the audio cache service and refreshes the shown track's status
 * once the cache is available. It stores the service, marks it bound and requests this screen's
 * cache file. When a playlist exists, it refreshes the status and progress of the current track
 * and then updates the download items. On disconnect both cacheBound and cacheService are reset.
 */
package com.stream.murotal.alquran;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection6 implements ServiceConnection {
    final Podcast17070_Episode episode;

    CacheServiceConnection6(Podcast17070_Episode podcast17070_Episode) {
        this.episode = podcast17070_Episode;
    }

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        boolean isCurrentTrack = false;
        this.episode.cacheService = (AudioCacheService) ((ServiceBinder) iBinder).getService();
        this.episode.cacheBound = true;
        if (this.episode.cacheService != null) {
            this.episode.cacheService.requestCacheFile("Podcast17070_cache.dat");
            if (this.episode.playlist != null) {
                AudioItem item = this.episode.playlist.getItem(this.episode.currentTrack);
                if (item != null) {
                    this.episode.refreshStatus(item.getUri());
                    // Stored progress is loaded only when the audio service is absent or is not
                    // playing this exact track of this playlist; for example, a service on track 3
                    // while currentTrack is 3 skips the refresh.
                    if (this.episode.audioService != null) {
                        boolean isSamePlaylist;
                        if (this.episode.playlist == null || !this.episode.playlist.matches(this.episode.audioService.getPlaylist())) {
                            isSamePlaylist = false;
                        } else {
                            isSamePlaylist = true;
                        }
                        if (isSamePlaylist) {
                            isCurrentTrack = this.episode.audioService.getTrackIndex() == this.episode.currentTrack;
                        }
                        if (!isCurrentTrack) {
                            this.episode.refreshProgress(item.getUri());
                        }
                    } else {
                        this.episode.refreshProgress(item.getUri());
                    }
                }
                // This runs whenever a playlist exists, even if the current track index yields no
                // item.
                this.episode.updateDownloadItems();
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        this.episode.cacheBound = false;
        this.episode.cacheService = null;
    }
}
