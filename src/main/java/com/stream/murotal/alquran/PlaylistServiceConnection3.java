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
		// serviceBound is set before the null check, even if no service was returned.
		podcast.serviceBound = true;

		if (podcast.playlist != null && podcast.audioService != null) {
			Playlist playlist = podcast.audioService.getPlaylist();
			if (playlist == null || playlist.getCount() == 0) {
				podcast.audioService.setPlaylist(podcast.playlist);
				podcast.audioService.loadPlaylist();
				podcast.audioService.setCacheEnabled(Podcast17070.getAudioCacheEnabled());
			}
			else
				if (podcast.playlist.hasSameContent(playlist)) {
					podcast.playlist = playlist;
					podcast.audioService.loadPlaylist();
					podcast.audioService.setCacheEnabled(Podcast17070.getAudioCacheEnabled());

					PlaylistAdapter adapter = (PlaylistAdapter) podcast.getListAdapter();
					if (adapter != null) {
						adapter.setPlaylist(playlist);
					}
				}

			podcast.updateStatusMessage();
			// The pending flag is reset before starting, so a later reconnect does not autoplay
			// again.
			if (podcast.autoPlayPending) {
				podcast.resetAutoPlay();
				podcast.autoplaySafeStart();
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
