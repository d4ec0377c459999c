package com.stream.murotal.alquran;

/**
 * Posted by the Podcast17061 player screen's cache receiver after a delete: replaces the deleted
 * message with the track's state again.
 */
final class ClearStatusRunnable implements Runnable {

	final Podcast17061_Episode$AudioCacheServiceReceiver receiver;

	ClearStatusRunnable(Podcast17061_Episode$AudioCacheServiceReceiver receiver) {
		this.receiver = receiver;
	}

	/**
	 * Live player state wins. The cached state of the shown file is used only when the player is
	 * absent or neither playing nor paused. The download items refresh in every case.
	 */
	@Override
	public void run() {
		Podcast17061_Episode episode = receiver.episode;
		if (episode.audioService != null && episode.audioService.isPlaying()) {
			episode.setStatus(CacheState.PLAYING);
		} else if (episode.audioService != null && episode.audioService.isPaused()) {
			episode.setStatus(CacheState.PAUSED);
		} else if (episode.audioCache != null) {
			episode.setStatus(episode.audioCache.getObject(episode.getCurrentFile()));
		}

		episode.updateDownloadMenu();
	}
}
