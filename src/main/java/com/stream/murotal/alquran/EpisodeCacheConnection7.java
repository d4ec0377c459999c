/*
 * Connects an episode screen to the audio cache service. On connect it stores the service,
 * requests this screen's cache file, refreshes the status of the track at trackIndex and, unless
 * the player is on that same track, restores its position from the cache, then refreshes menu
 * items. On disconnect the service reference and bound flag are cleared.
 */
package com.stream.murotal.alquran;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class EpisodeCacheConnection7 implements ServiceConnection {
	final Podcast17073_Episode episode;

	EpisodeCacheConnection7(Podcast17073_Episode paramPodcast17073_Episode) {
		episode = paramPodcast17073_Episode;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		// The binder is cast to ServiceBinder, so a binder of any other type throws
		// ClassCastException here.
		episode.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        episode.audioCacheBound = true;

        if (episode.audioCacheService != null) {
            episode.audioCacheService.requestCacheFile("Podcast17073_cache.dat");

            if (episode.playlist != null) {
                // Update the status of our current track from the saved playlist
                AudioItem item = episode.playlist.getItem(episode.trackIndex);
                if (item != null) {
                    episode.refreshStatusFor(item.getUri());

                    // If we are not playing the current track, restore the saved position of the
                    // entry
                    if (episode.audioService != null) {
                        // True only when the player holds a matching playlist and sits on this
                        // screen's track. Example: the player on track 3 of the same playlist
                        // while trackIndex is 2 gives false, so track 2's cached position is
                        // loaded.
                        boolean showingCurrentPlayback =
                                episode.playlist.matches(episode.audioService.getPlaylist()) &&
                                        episode.audioService.getTrackIndex() == episode.trackIndex;
                        if (!showingCurrentPlayback) {
                            episode.updateTimeFromCache(item.getUri());
                        }
                    } else {
                        // With no player bound, the cache is the only source of a position.
                        episode.updateTimeFromCache(item.getUri());
                    }
                }

                // Reached whenever a playlist exists, even if the item at trackIndex was null.
                episode.refreshMenuItems();
            }
        }
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		episode.audioCacheBound = false;
		episode.audioCacheService = null;
	}
}
