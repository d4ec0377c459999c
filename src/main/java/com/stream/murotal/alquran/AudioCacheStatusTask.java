/*
 * Runnable that refreshes the episode screen's playback and cache status through the receiver's
 * episode. A bound player that is playing or paused decides the status; otherwise the cache
 * service's stored state for the current URL is shown. The download items are refreshed at the end
 * of every run, whichever branch was taken.
 */
package com.stream.murotal.alquran;

final class AudioCacheStatusTask implements Runnable {

    final Podcast17064_Episode$AudioCacheServiceReceiver receiver;

    AudioCacheStatusTask(Podcast17064_Episode$AudioCacheServiceReceiver serviceReceiver) {
        receiver = serviceReceiver;
    }

    @Override
    public final void run() {
        if (receiver.episode.audioService != null) {
            if (receiver.episode.audioService.isPlaying()) {
                receiver.episode.showStatus(CacheState.PLAYING);
            } else if (receiver.episode.audioService.isPaused()) {
                receiver.episode.showStatus(CacheState.PAUSED);
            } else if (receiver.episode.audioCacheService != null) {
                CacheState status = receiver.episode.audioCacheService.getObject(
                        receiver.episode.getCurrentUrl());
                receiver.episode.showStatus(status);
            }
        } else if (receiver.episode.audioCacheService != null) {
            CacheState status = receiver.episode.audioCacheService.getObject(
                    receiver.episode.getCurrentUrl());
            receiver.episode.showStatus(status);
        }

        receiver.episode.updateDownloadItems();
    }
}
