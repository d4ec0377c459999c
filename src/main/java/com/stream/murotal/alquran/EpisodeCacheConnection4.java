/*
 * Cache-service connection for the Podcast17064_Episode screen. Once connected, it keeps the
 * service, requests this screen's cache file and, with a playlist loaded, updates the current
 * track's download status. It then applies the stored progress, unless the player is playing that
 * very track from a matching playlist, and refreshes the download items. Disconnecting clears the
 * service and cacheBound.
 */
package com.stream.murotal.alquran;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class EpisodeCacheConnection4 implements ServiceConnection {

    final Podcast17064_Episode episode;

    EpisodeCacheConnection4(Podcast17064_Episode activity) {
        episode = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder service) {
        episode.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        // cacheBound becomes true before getService's result is checked for null.
        episode.cacheBound = true;
        if (episode.audioCacheService != null) {
            episode.audioCacheService.requestCacheFile("Podcast17064_cache.dat");
            if (episode.playlist != null) {
                AudioItem item = episode.playlist.getItem(episode.currentTrack);
                if (item != null) {
                    String url = item.getUri();
                    episode.updateDownloadStatus(url);
                    if (episode.audioService != null) {
                        Playlist servicePlaylist = episode.audioService.getPlaylist();
                        // Both conditions are needed: an equal index on a different playlist still
                        // counts as another track, so its progress is read from the cache.
                        boolean isCurrentTrack = (episode.playlist.matches(servicePlaylist)
                                && episode.audioService.getTrackIndex()
                                == episode.currentTrack);

                        if (!isCurrentTrack) {
                            episode.updateProgressFromCache(url);
                        }
                    } else {
                        episode.updateProgressFromCache(url);
                    }
                }

                episode.updateDownloadItems();
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        episode.cacheBound = false;
        episode.audioCacheService = null;
    }
}
