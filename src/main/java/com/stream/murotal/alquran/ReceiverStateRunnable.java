/*
 * Sets the episode's status text from the live player when it is playing or paused. Otherwise it
 * uses the state the cache service holds for the current uri. It then refreshes the menu items.
 */
package com.stream.murotal.alquran;

final class ReceiverStateRunnable implements Runnable {

    final Podcast17058_Episode$AudioCacheServiceReceiver receiver;

    ReceiverStateRunnable(Podcast17058_Episode$AudioCacheServiceReceiver r) {
        receiver = r;
    }

    @Override
    public final void run() {
        if (receiver.episode.audioService != null) {
            if (receiver.episode.audioService.isPlaying()) {
                receiver.episode.setStatusText(CacheState.PLAYING);
            } else if (receiver.episode.audioService.isPaused()) {
                receiver.episode.setStatusText(CacheState.PAUSED);
            } else {
                // A stopped player with no cache service leaves the status text unchanged; menu
                // items are still refreshed.
                if (receiver.episode.cacheService != null) {
                    String uri = receiver.episode.getCurrentUri();
                    CacheState state = receiver.episode.cacheService.getObject(uri);
                    receiver.episode.setStatusText(state);
                }
            }
        } else if (receiver.episode.cacheService != null) {
            String uri = receiver.episode.getCurrentUri();
            CacheState state = receiver.episode.cacheService.getObject(uri);
            receiver.episode.setStatusText(state);
        }
        receiver.episode.updateMenuItems();
    }
}
