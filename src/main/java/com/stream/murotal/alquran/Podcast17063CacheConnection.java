package com.stream.murotal.alquran;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Connects Podcast17063's player screen to the AudioCacheService: loads this podcast's cache file
 * and shows the cache state and the saved position of the shown track.
 */
final class Podcast17063CacheConnection implements ServiceConnection {
	final Podcast17063_Episode episode;

	Podcast17063CacheConnection(Podcast17063_Episode episode) {
		this.episode = episode;
	}

	/** The saved position is shown only when the player is not on this list at this track. */
	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		episode.audioCache = (AudioCacheService) ((ServiceBinder) service).getService();
		episode.cacheServiceBound = true;
		if (episode.audioCache != null) {
			episode.audioCache.requestCacheFile("Podcast17063_cache.dat");
			AudioItem item = episode.playlist != null ? episode.playlist.getItem(episode.currentTrack) : null;
			if (item != null) {
				episode.updateStatus(item.getUri());
				boolean playing = episode.audioService != null
						&& episode.playlist.matches(episode.audioService.getPlaylist())
						&& episode.audioService.getTrackIndex() == episode.currentTrack;
				if (!playing) {
					episode.updateProgress(item.getUri());
				}
			}
			episode.updateMenuItems();
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		episode.cacheServiceBound = false;
		episode.audioCache = null;
	}
}
