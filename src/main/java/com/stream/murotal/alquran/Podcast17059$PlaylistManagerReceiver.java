/*
 * Applies the playlist manager service's results to the Podcast17059 screen. After LOADED or
 * EXPANDED it reads the playlist back through the manager's static getCurrentPlaylist. It installs
 * that list on the activity with repeat off and the activity's shuffle order, then passes it to
 * the audio service. A NOT_LOADED result starts an expansion. An EXPANDED or ERROR_EXPANDING
 * outcome clears the refresh spinner that expandPlaylist showed, and SAVED needs no action.
 */
package com.stream.murotal.alquran;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/***************************************************************************
 * This class implements the handlers for broadcasts sent by the playlist manager service.
 **************************************************************************/
public class Podcast17059$PlaylistManagerReceiver
		extends
			BroadcastReceiver {
	final Podcast17059 activity;

	public Podcast17059$PlaylistManagerReceiver(final Podcast17059 activity) { this.activity = activity; }

	@Override
	public void onReceive(final Context context, final Intent intent) {
		Podcast17059 activity = this.activity;
		final String action = intent.getAction();
		if ("com.stream.murotal.alquran.Podcast17059.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) { //$NON-NLS-1$
			// the saved playlist has been loaded
			boolean playing = (activity.audioService != null) && ((activity.audioService.getPlaylist() == null) || activity.audioService.getPlaylist().matches(activity.playlist));
			RepeatMode repeatMode = RepeatMode.OFF;
			// Read while the old playlist is still installed, so the current shuffle choice
			// carries over to the loaded list.
			ShuffleMode shuffleMode = activity.getPlayOrder();
			Playlist loadedList = Podcast17059_PlaylistManager.getCurrentPlaylist();
			if (loadedList != null) {
				activity.playlist = loadedList;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setShuffleMode(shuffleMode);
				activity.syncServicePlaylist(activity.playlist);
				activity.refreshListAdapter(activity.getListView());
				// Only a loaded list is saved here; the expand request already asked the manager
				// to save after expanding.
				activity.savePlaylist();
				if (playing) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.syncPlaylist();
				}
				// Rebuilds the options menu so the visibility of its current-track item is checked
				// against the new list.
				activity.invalidateOptionsMenu();
			}
		} else if ("com.stream.murotal.alquran.Podcast17059.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) { //$NON-NLS-1$
			// no saved playlist was loaded, so expand a new one
			activity.expandPlaylist();
		} else if ("com.stream.murotal.alquran.Podcast17059.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) { //$NON-NLS-1$
			boolean playing = (activity.audioService != null) && ((activity.audioService.getPlaylist() == null) || activity.audioService.getPlaylist().matches(activity.playlist));
			RepeatMode repeatMode = RepeatMode.OFF;
			ShuffleMode shuffle = activity.getPlayOrder();
			Playlist loadedList = Podcast17059_PlaylistManager.getCurrentPlaylist();
			if (loadedList != null) {
				activity.playlist = loadedList;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setShuffleMode(shuffle);
				activity.syncServicePlaylist(activity.playlist);
				activity.refreshListAdapter(activity.getListView());
				if (playing) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.syncPlaylist();
				}
				activity.invalidateOptionsMenu();
			}
			// Runs whether or not a playlist came back, so the spinner is cleared once expansion
			// reports back.
			activity.hideRefreshProgress();
		} else if (!"com.stream.murotal.alquran.Podcast17059.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action) //$NON-NLS-1$
				&& "com.stream.murotal.alquran.Podcast17059.PlaylistManager.broadcast.ERROR".equals(action)) { //$NON-NLS-1$
			String status = intent.getStringExtra("com.stream.murotal.alquran.PlaylistManager.extra.STATUS"); //$NON-NLS-1$
			if (status != null) {
				// valueOf throws IllegalArgumentException for a status string that is not a
				// PlaylistStatus name.
				PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
				switch (playlistStatus) {
					// Only a failed expansion needs a reaction: it clears the spinner that
					// expandPlaylist started.
					case ERROR_EXPANDING: {
						activity.hideRefreshProgress();
						break;
					}
					default:
						break;
				}
			}
		}
	}
}
