package com.stream.murotal.alquran;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * AudioCacheService connection for the Podcast17061 player screen.
 */
final class AudioCacheConnection implements ServiceConnection {

	final Podcast17061_Episode episode;

	AudioCacheConnection(Podcast17061_Episode episode) {
		this.episode = episode;
	}

	/**
	 * Asks for the podcast's cache file, then shows the shown track's cache state and saved
	 * position.
	 */
	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		episode.audioCache = (AudioCacheService) ((ServiceBinder) service).getService();
		episode.audioCacheBound = true;

		if (episode.audioCache != null) {
			episode.audioCache.requestCacheFile("Podcast17061_cache.dat");

			if (episode.playlist != null) {
				AudioItem item = episode.playlist.getItem(episode.trackIndex);
				if (item != null) {
					episode.updateStatus(item.getUri());
					// Saved progress is restored only when the player is not already on this track.
					// For the current track, the live position is kept.
					boolean isCurrent = episode.audioService != null
							&& episode.playlist.matches(episode.audioService.getPlaylist())
							&& episode.audioService.getTrackIndex() == episode.trackIndex;
					if (!isCurrent) {
						episode.updateProgress(item.getUri());
					}
				}

				// The menu items update even when the track index has no item.
				episode.updateDownloadMenu();
			}
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		// Clearing audioCache makes the seek listener stop saving positions.
		episode.audioCacheBound = false;
		episode.audioCache = null;
	}
}
