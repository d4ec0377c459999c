/*
 * Connects a podcast episode screen to the audio cache service. On connect it requests the podcast
 * cache file, updates the status of the track at currentTrack and, unless the player is on that
 * same track, restores its progress from the cache, then updates the download menu. On disconnect
 * the service reference and bound flag are cleared.
 */
package com.stream.murotal.alquran;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PodcastEpisodeCacheConnection implements ServiceConnection {
	final Podcast17074_Episode episode;

	PodcastEpisodeCacheConnection(Podcast17074_Episode paramPodcast17074_Episode) {
		episode = paramPodcast17074_Episode;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		// The binder is cast to ServiceBinder, so any other binder type throws ClassCastException.
		episode.cacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        episode.cacheServiceBound = true;

        if (episode.cacheService != null) {
            episode.cacheService.requestCacheFile("Podcast17074_cache.dat");

            if (episode.playlist != null) {
                // Update the status of our current track from the saved playlist
                AudioItem item = episode.playlist.getItem(episode.currentTrack);
                if (item != null) {
                    episode.updateStatus(item.getUri());

                    // If we are not playing the current track, restore the saved position of the
                    // entry
                    if (episode.audioService != null) {
                        // True only when the player's playlist matches and it is on currentTrack.
                        // Example: the player on track 5 while the screen shows track 4 gives
                        // false, so track 4's cached progress is restored.
                        boolean showingCurrentPlayback =
                                episode.playlist.matches(episode.audioService.getPlaylist()) &&
                                        episode.audioService.getTrackIndex() == episode.currentTrack;
                        if (!showingCurrentPlayback) {
                            episode.restoreProgress(item.getUri());
                        }
                    } else {
                        // With no player bound, the cache is the only source of progress.
                        episode.restoreProgress(item.getUri());
                    }
                }

                // Runs whenever a playlist exists, even if the item lookup returned null.
                episode.updateDownloadMenu();
            }
        }
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		episode.cacheServiceBound = false;
		episode.cacheService = null;
	}
}
