/*
 * Refreshes the episode screen's cache status indicator and its download items through the
 * receiver's episode. Playback state from the audio service takes priority: playing or paused is
 * shown directly. Otherwise the cached state stored for the current URI is shown, provided the
 * cache service is bound.
 */
package com.stream.murotal.alquran;

final class CacheStateRefreshRunnable implements Runnable {
    final Podcast17070_Episode$AudioCacheServiceReceiver receiver;

    CacheStateRefreshRunnable(Podcast17070_Episode$AudioCacheServiceReceiver audioCacheServiceReceiver) {
        this.receiver = audioCacheServiceReceiver;
    }

    @Override
    public final void run() {
        if (this.receiver.episode.audioService != null) {
            if (this.receiver.episode.audioService.isPlaying()) {
                this.receiver.episode.showStatus(CacheState.PLAYING);
            } else if (this.receiver.episode.audioService.isPaused()) {
                this.receiver.episode.showStatus(CacheState.PAUSED);
            } else if (this.receiver.episode.cacheService != null) {
                this.receiver.episode.showStatus(this.receiver.episode.cacheService.getObject(this.receiver.episode.getCurrentUri()));
            }
        } else if (this.receiver.episode.cacheService != null) {
            this.receiver.episode.showStatus(this.receiver.episode.cacheService.getObject(this.receiver.episode.getCurrentUri()));
        }
        // Download items are updated even when neither service is available.
        this.receiver.episode.updateDownloadItems();
    }
}
