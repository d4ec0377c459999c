package com.stream.murotal.alquran;

/**
 * Posted a while after Podcast17063's player screen said a download was deleted: the status line
 * shows the track's state again, the player's first, else the cache's.
 */
final class StatusClearTask implements Runnable {
	final Podcast17063_Episode$AudioCacheServiceReceiver receiver;

	StatusClearTask(Podcast17063_Episode$AudioCacheServiceReceiver receiver) {
		this.receiver = receiver;
	}

	@Override
	public void run() {
		Podcast17063_Episode episode = receiver.episode;
		if (episode.audioService != null && episode.audioService.isPlaying()) {
			episode.updateStatusText(CacheState.PLAYING);
		} else if (episode.audioService != null && episode.audioService.isPaused()) {
			episode.updateStatusText(CacheState.PAUSED);
		} else {
			episode.updateStatus(episode.getCurrentUri());
		}
		episode.updateMenuItems();
	}
}
