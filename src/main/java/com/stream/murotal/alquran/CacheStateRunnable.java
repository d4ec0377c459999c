/*
 * Sets an episode screen's status text from whichever services are bound, then refreshes its
 * download menu items. Player state takes precedence, playing before paused; otherwise the cache's
 * stored state for the current URL is shown.
 */
package com.stream.murotal.alquran;

final class CacheStateRunnable implements Runnable {
    final Podcast17062_Episode$AudioCacheServiceReceiver receiver;

    CacheStateRunnable(
            final Podcast17062_Episode$AudioCacheServiceReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public final void run() {
        // With no player bound only the cache can supply a state; if neither service is bound,
        // only the menu refresh below runs.
        if (receiver.episode.audioService != null) {
            if (receiver.episode.audioService.isPlaying()) {
                Podcast17062_Episode.updateStatusText(
                        receiver.episode,
                        CacheState.PLAYING);
            } else if (receiver.episode.audioService
                    .isPaused()) {
                Podcast17062_Episode.updateStatusText(
                        receiver.episode,
                        CacheState.PAUSED);
            } else if (receiver.episode.audioCache != null) {

                // The player is bound but neither playing nor paused, so the stored cache state is
                // used instead.
                final CacheState state = receiver.episode.audioCache
                        .getObject(receiver.episode
                                .getCurrentUrl());
                Podcast17062_Episode.updateStatusText(
                        receiver.episode, state);
            }
        } else if (receiver.episode.audioCache != null) {
            final CacheState state = receiver.episode.audioCache
                    .getObject(receiver.episode.getCurrentUrl());
            Podcast17062_Episode.updateStatusText(
                    receiver.episode, state);
        }
        receiver.episode.updateDownloadMenuItems();
    }
}
