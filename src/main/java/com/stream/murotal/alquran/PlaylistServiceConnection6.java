package com.stream.murotal.alquran;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the playback service to the playlist screen and reconciles the two playlists.
 */
final class PlaylistServiceConnection6 implements ServiceConnection {
	final Podcast17073 podcast;

	PlaylistServiceConnection6(
			Podcast17073 podcast) {
		this.podcast = podcast;
	}

	/**
	 * Stores the bound playback service and syncs its playlist with this screen.
	 */
	@Override
	public final void onServiceConnected(ComponentName name, IBinder service) {
		ServiceBinder binder = (ServiceBinder) service;
		podcast.audioService = (AudioService) binder
				.getService();
		// The bound flag is set even if getService returned null; the sync below is then skipped.
		podcast.serviceBound = true;
		// downloaded tracks play from the cache, also when the list comes after the binding
		if (podcast.audioService != null) {
			podcast.audioService.setCacheEnabled(Podcast17073.downloadEnabled);
		}
		
		if ((podcast.playlist != null)
				&& (podcast.audioService != null)) {
			Playlist clone = podcast.audioService
					.getPlaylist();

			// A non-empty service playlist that does not match is left in place. Neither the
			// screen nor the service is changed in that case.
			if ((clone != null) && (clone.size() != 0)) {
				/* if Playlist is not empty */

				if (podcast.playlist.matches(clone)) {
					/* the service Playlist replaces this screen's one */
					podcast.playlist = clone;
					podcast.audioService.syncPlaylist();
					podcast.audioService
							.setCacheEnabled(Podcast17073.downloadEnabled);

					PlaylistAdapter adapter = (PlaylistAdapter) podcast
							.getListAdapter();

					if (adapter != null) {
						// The adapter is pointed at the adopted playlist so the rows reflect the
						// service's object.
						adapter.setPlaylist(clone);
					}
				}
			} else {
		/*
		 * The service has no playlist,
		 * so this screen's Playlist is applied
		 * */
				podcast.audioService
						.setPlaylist(podcast.playlist);
				podcast.audioService.syncPlaylist();
				podcast.audioService
						.setCacheEnabled(Podcast17073.downloadEnabled);
			}

			podcast.startCacheStateTask();

			/* here we synchronize activity's list view */

			if (podcast.needsPlaylistSync) {
				podcast.needsPlaylistSync = false;
				podcast.playTrack(0);
			}
		}
		/* invalidating menu options */
		podcast.invalidateOptionsMenu();
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		podcast.serviceBound = false;
	}
}
