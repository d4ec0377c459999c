package com.stream.murotal.alquran;

/**
 * Refreshes the episode screen's status and download menu from a cache service broadcast.
 */
final class CacheReceiverRefreshRunnable implements Runnable {
    final Podcast17072_Episode$AudioCacheServiceReceiver receiver;

    CacheReceiverRefreshRunnable(Podcast17072_Episode$AudioCacheServiceReceiver receiver) {
        this.receiver = receiver;
    }

    /**
     * Updates Activity state to reflect playback or cache status.
     * If the playback service is missing the Status is based on cache data only.
     */
    @Override
    public final void run() {

        // Player state wins: PLAYING, then PAUSED. Otherwise the cached state of the current url
        // is shown. With neither service bound, the status is left as is.
        if (receiver.episode.audioService != null) {
            if (receiver.episode.audioService.isPlaying()) {
                receiver.episode.showStatus(CacheState.PLAYING);
            } else if (receiver.episode.audioService.isPaused()) {
                receiver.episode.showStatus(CacheState.PAUSED);
            } else if (receiver.episode.audioCacheService != null) {
                receiver.episode.showStatus(receiver.episode.audioCacheService.getObject(receiver.episode.getCurrentUrl()));
            }
        } else if (receiver.episode.audioCacheService != null) {
            receiver.episode.showStatus(receiver.episode.audioCacheService.getObject(receiver.episode.getCurrentUrl()));
        }
        /* updating Download menu state */
        receiver.episode.updateDownloadMenu();
    }
}
