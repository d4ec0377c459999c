/*
 * Runnable used by the episode screen's cache-service receiver to refresh the playback status
 * shown for the current track. A live player state is preferred, checking playing before paused.
 * Otherwise, or when no player is bound, the state the audio cache holds for the current URL is
 * shown. The download menu items are refreshed on every run, even when neither service is
 * available.
 */
package com.stream.murotal.alquran;

 final class CacheStateUpdater implements Runnable {
    final Podcast17068_Episode$AudioCacheServiceReceiver receiver;

        CacheStateUpdater(Podcast17068_Episode$AudioCacheServiceReceiver paramPodcast17068_Episode1AudioCacheServiceReceiver) {
            this.receiver = paramPodcast17068_Episode1AudioCacheServiceReceiver;
        }

        @Override
        public final void run() {
            // The cache is read only when the player is bound but neither playing nor paused, or
            // when no player is bound. If both services are missing, no status is shown.
            if (receiver.episode.audioService != null) {
                if (receiver.episode.audioService.isPlaying())
                    receiver.episode.showPlaybackStatus(CacheState.PLAYING);
                else if (receiver.episode.audioService.isPaused())
                    receiver.episode.showPlaybackStatus(CacheState.PAUSED);
                else if (receiver.episode.audioCache != null) {
                    Podcast17068_Episode localPodcast17068_Episode1 = receiver.episode;
                        CacheState localCacheState1 = receiver.episode.audioCache.getObject(receiver.episode.getCurrentUrl());
                    localPodcast17068_Episode1.showPlaybackStatus(localCacheState1);
                }
            } else if (receiver.episode.audioCache != null) {
                Podcast17068_Episode localPodcast17068_Episode2 = receiver.episode;
                    CacheState localCacheState2 = receiver.episode.audioCache.getObject(receiver.episode.getCurrentUrl());
                localPodcast17068_Episode2.showPlaybackStatus(localCacheState2);
            }
            receiver.episode.updateDownloadMenuItems();
        }
}
