/*
 * Refreshes an episode screen's status text and menu items from the player and cache services,
 * reached through the receiver's episode. Live player state takes priority, and the cached state
 * for the current URL is the fallback.
 */
package com.stream.murotal.alquran;

final class AudioCacheReceiverUpdater implements Runnable {
	final Podcast17073_Episode$AudioCacheServiceReceiver receiver;

	AudioCacheReceiverUpdater(Podcast17073_Episode$AudioCacheServiceReceiver audiocacheservicereceiver) {
		this.receiver = audiocacheservicereceiver;
	}

	@Override
	public void run() {
        // Show the player's state if it is playing or paused, otherwise the cached state of the
        // current item
        if (receiver.episode.audioService != null) {
            // Playing or paused comes from the player itself and overrides whatever state the
            // cache holds for this URL.
            if (receiver.episode.audioService.isPlaying()) {
                receiver.episode.setStatusText(CacheState.PLAYING);
            } else if (receiver.episode.audioService.isPaused()) {
                receiver.episode.setStatusText(CacheState.PAUSED);
            } else {
                // With the player idle, the cached object for the current URL is shown; if the
                // cache service is unbound, the text is left unchanged.
                if (receiver.episode.audioCacheService != null) {
                    receiver.episode.setStatusText(receiver.episode.audioCacheService.getObject(
                                    receiver.episode.getCurrentUrl()));
                }
            }
        } else if (receiver.episode.audioCacheService != null){
            receiver.episode.setStatusText(receiver.episode.audioCacheService.getObject(receiver.episode.getCurrentUrl()));
        }

        // Runs whether or not either service is bound.
        receiver.episode.refreshMenuItems();
	}
}
