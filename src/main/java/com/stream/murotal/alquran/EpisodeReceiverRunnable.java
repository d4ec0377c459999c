/*
 * Updates the status shown on the Podcast17074_Episode screen through its static showCacheState,
 * then refreshes the download menu. Playing or paused audio decides the state first, and the
 * stored cache state for the current URI comes second.
 */
package com.stream.murotal.alquran;

final class EpisodeReceiverRunnable implements Runnable {
    final Podcast17074_Episode$AudioCacheServiceReceiver receiver;

    EpisodeReceiverRunnable(Podcast17074_Episode$AudioCacheServiceReceiver audioCacheServiceReceiver) {
        this.receiver = audioCacheServiceReceiver;
    }

    @Override
    public final void run() {
        // With neither an audio nor a cache service, no state is shown, but updateDownloadMenu
        // still runs.
        if (this.receiver.episode.audioService != null) {
            if (this.receiver.episode.audioService.isPlaying()) {
                Podcast17074_Episode.showCacheState(this.receiver.episode, CacheState.PLAYING);
            } else if (this.receiver.episode.audioService.isPaused()) {
                Podcast17074_Episode.showCacheState(this.receiver.episode, CacheState.PAUSED);
            } else if (this.receiver.episode.cacheService != null) {
                Podcast17074_Episode.showCacheState(this.receiver.episode, this.receiver.episode.cacheService.getObject(this.receiver.episode.getCurrentUri()));
            }
        } else if (this.receiver.episode.cacheService != null) {
            Podcast17074_Episode.showCacheState(this.receiver.episode, this.receiver.episode.cacheService.getObject(this.receiver.episode.getCurrentUri()));
        }
        this.receiver.episode.updateDownloadMenu();
    }
}
