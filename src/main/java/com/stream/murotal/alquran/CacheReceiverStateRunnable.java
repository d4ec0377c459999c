/*
 * Updates the episode screen's status text from the episode's audio and cache services, then
 * refreshes its menu items. A playing or paused state from the audio service takes priority. The
 * state cached for the current URL is used only when the audio service is absent, or is neither
 * playing nor paused.
 */
package com.stream.murotal.alquran;

final class CacheReceiverStateRunnable
implements Runnable {
    final Podcast17060_Episode$AudioCacheServiceReceiver receiver;

    CacheReceiverStateRunnable(Podcast17060_Episode$AudioCacheServiceReceiver receiver) {
        this.receiver = receiver;
    }

    public final void run() {
        if (this.receiver.episode.audioService != null) {
            if (this.receiver.episode.audioService.isPlaying()) {
                this.receiver.episode.updateStatusText(CacheState.PLAYING);
            } else if (this.receiver.episode.audioService.isPaused()) {
                this.receiver.episode.updateStatusText(CacheState.PAUSED);
            } else if (this.receiver.episode.cacheService != null) {
                this.receiver.episode.updateStatusText(this.receiver.episode.cacheService.getObject(this.receiver.episode.getCurrentUrl()));
            }
        } else if (this.receiver.episode.cacheService != null) {
            this.receiver.episode.updateStatusText(this.receiver.episode.cacheService.getObject(this.receiver.episode.getCurrentUrl()));
        }
        // Runs on every path, including when neither service is bound and the status text is left
        // as it was.
        this.receiver.episode.updateMenuItems();
    }
}
