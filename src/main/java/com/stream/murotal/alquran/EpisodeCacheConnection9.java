/*
 * Connects an episode screen to the audio cache service. On connect it loads the shared cache
 * file, shows the stored status for the episode's track and refreshes the menu. The stored
 * progress is shown only when no player is bound or the player is on another track. Otherwise the
 * live position drives the display.
 */
package com.stream.murotal.alquran;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class EpisodeCacheConnection9 implements ServiceConnection {
    final Podcast17076_Episode episode;

    EpisodeCacheConnection9(Podcast17076_Episode episode) {
        this.episode = episode;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        this.episode.audioCache = (AudioCacheService) ((ServiceBinder) binder).getService();
        this.episode.cacheServiceBound = true;
        if (this.episode.audioCache != null) {
            this.episode.audioCache.requestCacheFile("Podcast17076_cache.dat");
            if (this.episode.playlist != null) {
                AudioItem audioItem = this.episode.playlist.getItem(this.episode.trackIndex);
                if (audioItem != null) {
                    this.episode.updateStatusFor(audioItem.getUri());
                    if (this.episode.audioService == null) {
                        this.episode.updateProgressFor(audioItem.getUri());
                    } else {
                        // The track counts as current only if the player holds a matching playlist
                        // and sits at this episode's trackIndex.
                        boolean isCurrentTrack = this.episode.playlist.matches(this.episode.audioService.getPlaylist())
                                && this.episode.audioService.getTrackIndex() == this.episode.trackIndex;
                        if (!isCurrentTrack) {
                            this.episode.updateProgressFor(audioItem.getUri());
                        }
                    }
                }
                this.episode.updateMenuItems();
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        this.episode.cacheServiceBound = false;
        // The reference is dropped so that later code finds null rather than the lost service.
        this.episode.audioCache = null;
    }
}
