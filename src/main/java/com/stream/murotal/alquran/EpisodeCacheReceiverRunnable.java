/*
 * Refreshes the episode screen's status text, then its menu items. A bound audio service that is
 * playing or paused sets the state; otherwise the cache service's stored state for the current URI
 * is shown.
 */
package com.stream.murotal.alquran;

final class EpisodeCacheReceiverRunnable implements Runnable {
    final Podcast17075_Episode$AudioCacheServiceReceiver receiver;

    EpisodeCacheReceiverRunnable(Podcast17075_Episode$AudioCacheServiceReceiver audioCacheServiceReceiver) {
        this.receiver = audioCacheServiceReceiver;
    }

    @Override
    public final void run() {
        // Live playback state wins over the stored cache state; with neither service available no
        // status is set, but the menu items are still updated.
        if (this.receiver.activity.audioService != null) {
            if (this.receiver.activity.audioService.isPlaying()) {
                this.receiver.activity.setStatusText(CacheState.PLAYING);
            } else if (this.receiver.activity.audioService.isPaused()) {
                this.receiver.activity.setStatusText(CacheState.PAUSED);
            } else if (this.receiver.activity.cacheService != null) {
                this.receiver.activity.setStatusText(this.receiver.activity.cacheService.getObject(this.receiver.activity.getCurrentUri()));
            }
        } else if (this.receiver.activity.cacheService != null) {
            this.receiver.activity.setStatusText(this.receiver.activity.cacheService.getObject(this.receiver.activity.getCurrentUri()));
        }
        this.receiver.activity.updateMenuItems();
    }
}
