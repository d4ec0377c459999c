/*
 * Binding callback for the audio service on the playlist screen. On connect it passes the static
 * showCacheOptions to the service. When the screen has a playlist, an empty service receives it,
 * or a matching service playlist is taken over and handed to the list adapter; a service playlist
 * that does not match is left alone. It then starts the cache load, and it always rebuilds the
 * options menu. Disconnect only clears serviceBound.
 */
package com.stream.murotal.alquran;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaylistServiceConnection3 implements ServiceConnection {
	final Podcast17070 podcast;

	PlaylistServiceConnection3(Podcast17070 podcast) {
		this.podcast = podcast;
	}

	@Override
	public final void onServiceConnected(ComponentName className, IBinder service) {
		podcast.audioService = (AudioService) ((ServiceBinder) service).getService();
		podcast.serviceBound = true;
		// downloaded tracks play from the cache, also when the list comes after the binding
		if (podcast.audioService != null) {
			podcast.audioService.setCacheEnabled(Podcast17070.showCacheOptions);
		}

		if (podcast.playlist != null && podcast.audioService != null) {
			Playlist playlist = podcast.audioService.getPlaylist();
			if (playlist == null || playlist.size() == 0) {
				podcast.audioService.setPlaylist(podcast.playlist);
				podcast.audioService.syncPlaylist();
				podcast.audioService.setCacheEnabled(Podcast17070.showCacheOptions);
			}
			else
				if (podcast.playlist.matches(playlist)) {
					podcast.playlist = playlist;
					podcast.audioService.syncPlaylist();
					podcast.audioService.setCacheEnabled(Podcast17070.showCacheOptions);

					PlaylistAdapter adapter = (PlaylistAdapter) podcast.getListAdapter();
					if (adapter != null) {
						adapter.setPlaylist(playlist);
					}
				}

			podcast.startCacheLoad();
			if (podcast.autoPlayPending) {
				// The flag is cleared before playing, so track 0 auto-plays only once.
				podcast.autoPlayPending = false;
				podcast.playTrack(0);
			}
		}

		podcast.invalidateOptionsMenu();
	}

	/** Called when the audio service crashes or is killed. */
	@Override
	public final void onServiceDisconnected(ComponentName className) {
		podcast.serviceBound = false;
	}
}
