package com.stream.murotal.alquran;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Connects Podcast17062 to the AudioService: keeps the service, hands it this screen's playlist
 * (or adopts the service's instance of the same list) and refreshes the list and the menu.
 */
final class AudioServiceConnection7 implements ServiceConnection {
	final Podcast17062 podcast;

	AudioServiceConnection7(Podcast17062 podcast) {
		this.podcast = podcast;
	}

	/**
	 * A service already holding this list keeps its instance, which the screen then shows. A
	 * service with no list, or an empty one, is given this screen's list. A pending start of
	 * playback is done once the list is in the adapter.
	 */
	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		podcast.audioService = (AudioService) ((ServiceBinder) service).getService();
		podcast.audioServiceBound = true;
		// downloaded tracks play from the cache
		podcast.audioService.setCacheEnabled(true);
		if (podcast.playlist != null) {
			Playlist serviceList = podcast.audioService.getPlaylist();
			if (serviceList != null && serviceList.size() != 0) {
				if (podcast.playlist.matches(serviceList)) {
					podcast.playlist = serviceList;
					podcast.audioService.syncPlaylist();
				}
			} else {
				podcast.audioService.setPlaylist(podcast.playlist);
				podcast.audioService.syncPlaylist();
			}
			podcast.updateListAdapter(podcast.getListView());
			podcast.trackInfoLoader = new EpisodeCacheTask(podcast);
			podcast.trackInfoLoader.execute();
		}
		podcast.invalidateOptionsMenu();
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		podcast.audioServiceBound = false;
		podcast.audioService = null;
	}
}
