package com.stream.murotal.alquran;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * @see android.content.ServiceConnection#onServiceConnected(android.content.ComponentName, android.os.IBinder)
 */
final class PodcastServiceConnection2 implements ServiceConnection {
	PodcastServiceConnection2(Podcast17074 podcast) {
		super();
		this.podcast = podcast;
	}

	private final Podcast17074 podcast;

	@Override
	public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
		// Assumes the binder is a ServiceBinder wrapping an AudioService. serviceBound is set even
		// if getService returned null.
		podcast.audioService = (AudioService)((ServiceBinder)iBinder).getService();
		podcast.serviceBound = true;
        // Nothing is queued when either the playlist or the service is missing; the options menu
        // is still invalidated below.
        if (podcast.playlist != null && podcast.audioService != null) {
            Playlist queuedPlaylist = podcast.audioService.getPlaylist();
            if (queuedPlaylist != null && queuedPlaylist.size() != 0) {
                // Service already had a playlist queued, check to see if it the same as ours
                if (podcast.playlist.matches(queuedPlaylist)) {
                    // Keep using the playlist from the service
                    podcast.playlist = queuedPlaylist;

                    // The adopted playlist is prepared again and given to the adapter, so the rows
                    // show the service's instance.
                    podcast.audioService.syncPlaylist();
                    podcast.audioService.setCacheEnabled(Podcast17074.showDownloadOptions);

                    PlaylistAdapter adapter = (PlaylistAdapter) podcast.getListAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(queuedPlaylist);
                    }
                }
            } else {
                // Service didn't have a playlist, queue our current playlist as-is
                podcast.audioService.setPlaylist(podcast.playlist);
                podcast.audioService.syncPlaylist();
                podcast.audioService.setCacheEnabled(Podcast17074.showDownloadOptions);
            }
            podcast.startCacheTask();

            // Refresh the playlist rows if a refresh is pending
            if (podcast.needsListRefresh) {
                podcast.updateListAdapter(podcast.getListView());
            }
        }

        podcast.invalidateOptionsMenu();
	}

	@Override
	public void onServiceDisconnected(ComponentName componentName) {
		// audioService is not cleared here; only serviceBound signals the loss.
		podcast.serviceBound = false;
	}
}
