/*
 * Live player state takes priority over stored cache state. It shows PLAYING or PAUSED from the
 * audio service; otherwise it shows the cache service's stored object for the current URI. If
 * neither applies, no state is shown. Menu items are refreshed in every case.
 */
package com.stream.murotal.alquran;

/**
 * EpisodeCacheRefreshTask is a runnable that updates the playback status of the podcast
 * episode and refreshes its menu items.
 */
final class EpisodeCacheRefreshTask implements Runnable {
	final Podcast17069_Episode$AudioCacheServiceReceiver receiver;

	EpisodeCacheRefreshTask(Podcast17069_Episode$AudioCacheServiceReceiver receiver) {
		this.receiver = receiver;
	}

	@Override
	public final void run() {
		if (receiver.episode.audioService != null) {
			if (receiver.episode.audioService.isPlaying()) {
				receiver.episode.showCacheState(CacheState.PLAYING);
			}
			else if (receiver.episode.audioService.isPaused()) {
				receiver.episode.showCacheState(CacheState.PAUSED);
			}
			else if (receiver.episode.cacheService != null) {
				receiver.episode.showCacheState(receiver.episode.cacheService.getObject(receiver.episode.getCurrentUri()));
			}
		}
		else if (receiver.episode.cacheService != null) {
			receiver.episode.showCacheState(receiver.episode.cacheService.getObject(receiver.episode.getCurrentUri()));
		}

		receiver.episode.refreshMenuItems();
	}
}
