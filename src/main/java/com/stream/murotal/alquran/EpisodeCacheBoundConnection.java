/*
 * Cache-service connection for the Podcast17065_Episode screen. On connect it stores the service
 * and asks it for this screen's cache file. If a playlist is loaded, it then refreshes the current
 * track's cache status and refreshes its download progress, unless the player is on that same
 * track. Finally it updates the download menu items. Disconnect clears the reference and the bound
 * flag.
 */
package com.stream.murotal.alquran;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class EpisodeCacheBoundConnection implements ServiceConnection {

    final Podcast17065_Episode episode;

    EpisodeCacheBoundConnection(Podcast17065_Episode activity) {
        episode = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder service) {
        episode.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        // The bound flag is set before the null check, so it reads true even when getService
        // returned null.
        episode.cacheServiceBound = true;
        if (episode.audioCacheService != null) {
            episode.audioCacheService.requestCacheFile("Podcast17065_cache.dat");

            if (episode.playlist != null) {
                AudioItem item = episode.playlist.getItem(episode.currentTrack);
                if (item != null) {
                    String url = item.getUri();
                    episode.updateCacheStatus(url);
                    if (episode.audioService != null) {
                        Playlist servicePlaylist = episode.audioService.getPlaylist();
                        // The track counts as current only when both the playlists match and the
                        // player's index equals currentTrack. In that case the download progress
                        // is not refreshed.
                        boolean isCurrentTrack = (episode.playlist.matches(servicePlaylist)
                                && episode.audioService.getTrackIndex()
                                == episode.currentTrack);

                        if (!isCurrentTrack) {
                            episode.updateDownloadProgress(url);
                        }
                    } else {
                        episode.updateDownloadProgress(url);
                    }
                }

                episode.updateDownloadMenuItems();
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        episode.cacheServiceBound = false;
        episode.audioCacheService = null;
    }
}
