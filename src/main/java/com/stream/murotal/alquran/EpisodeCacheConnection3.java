/*
 * Binds an episode screen to the audio cache service. On connect it stores the service, requests
 * the episode cache file, and refreshes the current track's status and the download menu. On
 * disconnect it clears both fields.
 */
package com.stream.murotal.alquran;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class EpisodeCacheConnection3 implements ServiceConnection {

    final Podcast17062_Episode episode;

    EpisodeCacheConnection3(final Podcast17062_Episode episode) {
        this.episode = episode;
    }

    @Override
    public final void onServiceConnected(final ComponentName className,
                                         final IBinder service) {
        final ServiceBinder binder = (ServiceBinder) service;
        episode.audioCache = (AudioCacheService) binder
                .getService();
        episode.audioCacheBound = true;

        if (episode.audioCache != null) {

            episode.audioCache
                    .requestCacheFile("Podcast17062_cache.dat");

            if (episode.playlist != null) {

                final AudioItem current = episode.playlist
                        .getItem(episode.currentTrackIndex);

                if (current != null) {
                    episode.updateStatusFor(current.getUri());

                    // current1 is true only when the player holds the same playlist and sits on
                    // this screen's track.
                    boolean current1 = false;
                    if (episode.audioService != null) {
                        current1 = episode.playlist
                                .matches(episode.audioService
                                        .getPlaylist())
                                && episode.audioService
                                .getTrackIndex() == episode.currentTrackIndex;
                    }
                    // updateCacheProgress runs when no player is bound, or when the player is on
                    // another list or track.
                    if (!current1) {
                        episode.updateCacheProgress(current.getUri());
                    }
                }

                // Refreshed for any non-null playlist, even when the current index yields no item.
                episode.updateDownloadMenuItems();
            }

        }
    }

    @Override
    public final void onServiceDisconnected(final ComponentName className) {
        // The other episode callbacks null-check audioCache, so clearing it stops them from using
        // the disconnected service.
        episode.audioCacheBound = false;
        episode.audioCache = null;
    }


}
