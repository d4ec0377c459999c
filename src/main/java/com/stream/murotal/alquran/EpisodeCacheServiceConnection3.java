/*
 * Binding callback for the audio cache service on the episode screen. On connect it stores the
 * service, loads the episode's cache file and refreshes the cache status of the episode's track.
 * It then restores the progress from cache where needed and refreshes the menus. Disconnect clears
 * the service and the bound flag.
 */
package com.stream.murotal.alquran;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class EpisodeCacheServiceConnection3 implements ServiceConnection {
	final Podcast17069_Episode episode;

	EpisodeCacheServiceConnection3(Podcast17069_Episode episode) {
		this.episode = episode;
	}

	@Override
	public final void onServiceConnected(ComponentName className, IBinder service) {
		episode.cacheService = (AudioCacheService) ((ServiceBinder) service).getService();
		episode.cacheBound = true;

		if (episode.cacheService != null) {
			episode.cacheService.requestCacheFile("Podcast17069_cache.dat");
			if (episode.playlist != null) {
				AudioItem item = episode.playlist.getItem(episode.trackIndex);
				if (item != null) {
					episode.updateCacheStatus(item.getUri());
					boolean loadedPlaylist = false;
					if (episode.audioService != null) {
						loadedPlaylist = episode.playlist.matches(episode.audioService.getPlaylist());
						// Progress comes from the cache only when the player is on another
						// playlist or another track, so a live position is not overwritten.
						if (!loadedPlaylist || episode.audioService.getTrackIndex() != episode.trackIndex) {
							episode.updateProgressFromCache(item.getUri());
						}
					}
					else {
						episode.updateProgressFromCache(item.getUri());
					}
				}

				episode.refreshMenuItems();
			}
		}
	}

	@Override
	public final void onServiceDisconnected(ComponentName className) {
		episode.cacheBound = false;
		episode.cacheService = null;
	}
}
