/*
 * Handles the cache service binding for Podcast17066_Episode: stores the service, sets cacheBound
 * and requests the shared cache file. It then refreshes the cache state of the episode's track
 * and, when the player is not on that track, its stored progress. Disconnect clears both the flag
 * and the reference.
 */
package com.stream.murotal.alquran;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class EpisodeCacheConnection5
implements ServiceConnection {

    final Podcast17066_Episode episode;

    EpisodeCacheConnection5(Podcast17066_Episode podcast17066_episode) {
        this.episode = podcast17066_episode;
    }

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        this.episode.audioCache = (AudioCacheService)((ServiceBinder)iBinder).getService();
        this.episode.cacheBound = true;
        // cacheBound is set even when no service comes back; then nothing else runs.
        if(this.episode.audioCache == null) return;
        this.episode.audioCache.requestCacheFile("Podcast17066_cache.dat");
        if(this.episode.playlist == null) return;
        AudioItem audioItem = this.episode.playlist.getItem(this.episode.currentTrack);
        if(audioItem != null) {
            this.episode.refreshCacheState(audioItem.getUri());
            if(this.episode.audioService != null) {
                boolean isCurrentPlaylist = this.episode.playlist.matches(this.episode.audioService.getPlaylist());
                boolean currentTrackPlaying = isCurrentPlaylist && this.episode.audioService.getTrackIndex() == this.episode.currentTrack;
                // When the service is playing this very track, its live position wins, so stored
                // progress is not loaded over it.
                if(!currentTrackPlaying) {
                    this.episode.refreshProgress(audioItem.getUri());
                }
            } else {
                this.episode.refreshProgress(audioItem.getUri());
            }
        }
        // The early returns skip this, so menu items update only when both a cache service and a
        // playlist exist.
        this.episode.updateMenuItems();
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
        this.episode.cacheBound = false;
        this.episode.audioCache = null;
    }
}
