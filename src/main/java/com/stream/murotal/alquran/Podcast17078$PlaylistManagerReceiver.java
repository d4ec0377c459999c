/*
 * Applies the playlist manager's results to the Podcast17078 activity. A loaded or expanded
 * playlist replaces the activity's playlist, keeps the screen's shuffle mode, has its repeat mode
 * reset to off, is synced with the audio service and is shown in the list. A failed load falls
 * back to expanding from the resource arrays, and an expansion error stops the refresh indicator.
 * The playlist itself comes from the manager's static getCurrentPlaylist rather than from the
 * intent.
 */
package com.stream.murotal.alquran;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives messages from the playlist manager when a playlist is loaded,
 * saved or expanded.
 */
public class Podcast17078$PlaylistManagerReceiver extends BroadcastReceiver {

	final Podcast17078 activity;

	public Podcast17078$PlaylistManagerReceiver(Podcast17078 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		boolean playTracks = true;
		String action = intent.getAction();

		if ("com.stream.murotal.alquran.Podcast17078.PlaylistManager.broadcast.PLAYLIST_LOADED"
				.equals(action)) {
			// Because && binds tighter than ||, playTracks stays true only when the service is
			// connected and holds either no playlist or one matching the activity's. A connected
			// service playing another playlist gives false, so its playback is not redirected. A
			// null service also gives false, which keeps the setPlaylist call below from running
			// without a service.
			if (this.activity.audioService == null
					|| this.activity.audioService.getPlaylist() != null
					&& !this.activity.audioService.getPlaylist().matches(this.activity.playlist)) {
				playTracks = false;
			}
			RepeatMode repeatMode = RepeatMode.OFF;
			ShuffleMode shuffleMode = this.activity.getPlayOrder();
			Playlist playlist = Podcast17078_PlaylistManager
					.getCurrentPlaylist();
			if (playlist != null) {
				this.activity.playlist = playlist;
				this.activity.playlist.setRepeatMode(repeatMode);
				this.activity.playlist.setShuffleMode(shuffleMode);
				this.activity.syncPlaylistWithService(this.activity.playlist);
				this.activity.updateListAdapter(this.activity.getListView());
				// Only the loaded branch saves here; the expanded branch relies on the
				// SAVE_AFTER_EXPANDING request that expandPlaylist sends.
				this.activity.savePlaylist();
				if (playTracks) {
					this.activity.audioService.setPlaylist(this.activity.playlist);
					this.activity.audioService.syncPlaylist();
				}
				// The options menu is rebuilt so that the share intent and the current-track entry
				// reflect the new playlist.
				this.activity.invalidateOptionsMenu();
			}
		} else if ("com.stream.murotal.alquran.Podcast17078.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
				.equals(action)) {
			this.activity.expandPlaylist();
		} else if ("com.stream.murotal.alquran.Podcast17078.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
				.equals(action)) {
			if (this.activity.audioService == null
					|| this.activity.audioService.getPlaylist() != null
					&& !this.activity.audioService.getPlaylist().matches(this.activity.playlist)) {
				playTracks = false;
			}
			RepeatMode repeatMode = RepeatMode.OFF;
			ShuffleMode shuffleMode = this.activity.getPlayOrder();
			Playlist playlist = Podcast17078_PlaylistManager
					.getCurrentPlaylist();
			if (playlist != null) {
				this.activity.playlist = playlist;
				this.activity.playlist.setRepeatMode(repeatMode);
				this.activity.playlist.setShuffleMode(shuffleMode);
				this.activity.syncPlaylistWithService(this.activity.playlist);
				this.activity.updateListAdapter(this.activity.getListView());
				if (playTracks) {
					this.activity.audioService.setPlaylist(this.activity.playlist);
					this.activity.audioService.syncPlaylist();
				}
				this.activity.invalidateOptionsMenu();
			}
			// The indicator is hidden even when no playlist came back, so it cannot keep spinning.
			this.activity.hideRefreshProgress();
		} else if ("com.stream.murotal.alquran.Podcast17078.PlaylistManager.broadcast.PLAYLIST_SAVED"
				.equals(action)) {
			// nothing to do once the playlist is saved
		} else if ("com.stream.murotal.alquran.Podcast17078.PlaylistManager.broadcast.ERROR"
				.equals(action)) {
			String value = intent
					.getStringExtra("com.stream.murotal.alquran.PlaylistManager.extra.STATUS");
			if (value != null) {
				// valueOf throws IllegalArgumentException for a name that is not a PlaylistStatus
				// constant.
				PlaylistStatus status = PlaylistStatus.valueOf(value);
				switch (status) {
				case ERROR_EXPANDING:
					this.activity.hideRefreshProgress();
					break;
				default:
					break;
				}
			}
		}
	}
}
