/*
 * Completes the asynchronous playlist loads and expansions that the activity starts through
 * Podcast17064_PlaylistManager. On a LOADED or EXPANDED broadcast it takes the manager's static
 * current playlist, forces repeat off, keeps the activity's shuffle mode, hands the list to the
 * player service and rebuilds the list view. NOT_LOADED falls back to expanding the playlist from
 * resource arrays. A finished expansion or an expansion error clears the refresh spinner. The
 * playing flag must be worked out before podcast.playlist is replaced, because it compares the
 * service's list with the old one.
 */
package com.stream.murotal.alquran;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast17064$PlaylistManagerReceiver extends BroadcastReceiver {

	/**
	 * Activity whose playlist field, list view and service references each branch updates; set
	 * once in the constructor.
	 */
	final Podcast17064 podcast;

	public Podcast17064$PlaylistManagerReceiver(Podcast17064 podcast) {
		super();
		this.podcast = podcast;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		if ("com.stream.murotal.alquran.Podcast17064.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			boolean playing = false;

			if (podcast.audioService != null) {
				// True when the service has no playlist or already holds one matching the
				// activity's list. For example, a service list of null gives true, so the new list
				// is pushed below. A null audioService leaves it false, which also keeps the
				// dereference further down from running.
				playing = (podcast.audioService.getPlaylist() == null) || podcast.audioService.getPlaylist().matches(podcast.playlist);
			}

			// Repeat is reset to OFF on every load whatever was saved. Shuffle is carried over
			// from getShuffleMode, which reads the old playlist first, then the service, then
			// falls back to sequential.
			RepeatMode repeatMode = RepeatMode.OFF;
			ShuffleMode shuffleMode = podcast.getShuffleMode();

			Playlist savedPlaylist = Podcast17064_PlaylistManager.getCurrentPlaylist();
			// A null result means the manager has nothing to hand over, and the screen stays as it
			// is.
			if (savedPlaylist != null) {
				podcast.playlist = savedPlaylist;
				podcast.playlist.setRepeatMode(repeatMode);
				podcast.playlist.setShuffleMode(shuffleMode);
				podcast.syncServicePlaylist(podcast.playlist);

				// Rebuilds or repoints the adapter and restores the scroll position saved by
				// saveListState.
				podcast.setupListAdapter(podcast.getListView());

				// Writes the list back through the manager so the modes applied above are stored.
				// The EXPANDED branch leaves this out because expandPlaylist already asks the
				// manager to save after expanding.
				podcast.savePlaylist();

				if (playing) {
					podcast.audioService.setPlaylist(podcast.playlist);
					podcast.audioService.syncPlaylist();
				}

				// Rebuilds the options menu so the go-to-current-track item is shown or hidden for
				// the new list.
				podcast.invalidateOptionsMenu();
			}
		} else if ("com.stream.murotal.alquran.Podcast17064.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// No saved playlist could be loaded, so one is built from the resource arrays; its
			// result comes back as PLAYLIST_EXPANDED and is handled by the next branch.
			podcast.expandPlaylist();
		} else if ("com.stream.murotal.alquran.Podcast17064.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			boolean playing = false;

			if (podcast.audioService != null) {
				playing = (podcast.audioService.getPlaylist() == null) || podcast.audioService.getPlaylist().matches(podcast.playlist);
			}

			RepeatMode repeatMode = RepeatMode.OFF;
			ShuffleMode shuffleMode = podcast.getShuffleMode();

			Playlist savedPlaylist = Podcast17064_PlaylistManager.getCurrentPlaylist();
			if (savedPlaylist != null) {
				podcast.playlist = savedPlaylist;
				podcast.playlist.setRepeatMode(repeatMode);
				podcast.playlist.setShuffleMode(shuffleMode);
				podcast.syncServicePlaylist(podcast.playlist);

				podcast.setupListAdapter(podcast.getListView());

				if (playing) {
					podcast.audioService.setPlaylist(podcast.playlist);
					podcast.audioService.syncPlaylist();
				}

				podcast.invalidateOptionsMenu();
			}
			// Runs whether or not a playlist arrived, so the spinner does not stay up once an
			// expansion has ended.
			podcast.hideRefreshProgress();
		} else if ("com.stream.murotal.alquran.Podcast17064.PlaylistManager.broadcast.ERROR".equals(action)) {
			String statusString = intent.getStringExtra("com.stream.murotal.alquran.PlaylistManager.extra.STATUS");
			if (statusString != null) {
				// valueOf throws IllegalArgumentException when the string is not a PlaylistStatus
				// name. Only ERROR_EXPANDING has an effect here.
				PlaylistStatus playlistStatus = PlaylistStatus.valueOf(statusString);
				switch (playlistStatus) {
				case ERROR_EXPANDING:
					podcast.hideRefreshProgress();
					break;
				default:
					break;
				}
			}
		}
	}

}
