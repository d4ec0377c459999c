/*
 * Sets Podcast17066_Episode's status from the player's live state, falling back to the cached
 * state for the current URL, then refreshes its menu items; it reaches the episode through the
 * receiver it holds.
 */
package com.stream.murotal.alquran;

final class EpisodeStateRunnable
implements Runnable {

    final Podcast17066_Episode$AudioCacheServiceReceiver receiver;

    EpisodeStateRunnable(Podcast17066_Episode$AudioCacheServiceReceiver podcast17066_episode$AudioCacheServiceReceiver) {
        this.receiver = podcast17066_episode$AudioCacheServiceReceiver;
    }

    @Override
    public void run() {
        // Live state wins: playing is checked first, then paused, and only an idle player falls
        // through to the cache.
        if(this.receiver.episode.audioService != null) {
            if(this.receiver.episode.audioService.isPlaying()) {
                this.receiver.episode.setStatus(CacheState.PLAYING);
            } else if(this.receiver.episode.audioService.isPaused()) {
                this.receiver.episode.setStatus(CacheState.PAUSED);
            } else if(this.receiver.episode.audioCache != null) {
                CacheState audio =
                        this.receiver.episode.audioCache.getObject(this.receiver.episode.getCurrentUrl());
                this.receiver.episode.setStatus(audio);
            }
        } else if (this.receiver.episode.audioCache != null) {
            // Without an audio service the cache is the only source; with neither service the
            // status stays as it was.
            CacheState audio =
                    this.receiver.episode.audioCache.getObject(this.receiver.episode.getCurrentUrl());
            this.receiver.episode.setStatus(audio);
        }
        // Menu items update in every case, even when the status was not set.
        this.receiver.episode.updateMenuItems();
    }
}
