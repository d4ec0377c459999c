package com.stream.murotal.alquran;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Connection to the cache service for the episode screen.
 */
final class EpisodeCacheServiceConnection5 implements ServiceConnection
{
	final Podcast17077_Episode episode;
	
	EpisodeCacheServiceConnection5(Podcast17077_Episode episode) {
		this.episode = episode;
	}

	@Override
	public final void onServiceConnected(final ComponentName className, final IBinder service)
	{
        episode.audioCache = (AudioCacheService) ((ServiceBinder)service).getService();
        episode.cacheBound = true;
        if (episode.audioCache != null)
		{
			// The cache file is requested before any state or progress is read below.
			episode.audioCache.requestCacheFile("Podcast17077_cache.dat");
	
			// Do we have a playlist?
			if (episode.playlist != null) {
				// Yes -- get this episode's track
				final AudioItem item = episode.playlist.getItem(episode.currentTrackIndex);
				// A null item at currentTrackIndex skips the state and progress update, but the
				// menu items are still refreshed.
				if (item != null) {
					// Got the item -- set the state of the item from the cache service
					episode.updateDownloadState(item.getUri());

					// Show the cached progress unless the audio service is on this very track
					if (episode.audioService != null) {
						// Needs both the same playlist and the same track index. In that case the
						// live position comes from EpisodeProgressUpdater6 instead of the cache.
						boolean startThisTrack= ((episode.playlist.matches(episode.audioService.getPlaylist())) && (episode.audioService.getTrackIndex() == episode.currentTrackIndex));
						if (!startThisTrack) {
							episode.updateProgressFromCache(item.getUri());
						}
					} else {
						episode.updateProgressFromCache(item.getUri());
					}
				}

				episode.updateMenuItems();
			}
		}
	}

	
	@Override
	public final void onServiceDisconnected(final ComponentName className)
	{
        episode.cacheBound = false;
        episode.audioCache = null;
	}
}
