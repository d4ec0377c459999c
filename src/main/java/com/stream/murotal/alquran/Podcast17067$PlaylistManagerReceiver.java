/*
 * Applies the playlist manager service's results to the list screen. A loaded or expanded playlist
 * is taken from the manager's static current playlist, given repeat OFF and the screen's shuffle
 * mode, pushed to the playback service and bound to the list; a loaded one is also saved back.
 * When no stored playlist could be loaded the screen asks for an expansion instead, and an
 * expanding error stops the refresh spinner.
 */
package com.stream.murotal.alquran;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast17067$PlaylistManagerReceiver extends
		BroadcastReceiver {
	final Podcast17067 activity;

	public Podcast17067$PlaylistManagerReceiver(
			Podcast17067 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent broadcastIntent) {
		String action = broadcastIntent.getAction();
		if ("com.stream.murotal.alquran.Podcast17067.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Computed before the activity's playlist is replaced below, because the comparison is
			// made against the old playlist.
			boolean needsSync = false;
			if (activity.audioService != null) {
				Playlist newPlaylist = activity.audioService.getPlaylist();
				if (newPlaylist == null || newPlaylist.matches(activity.playlist)) {
					needsSync = true;
				}
			}
			RepeatMode repeatMode = RepeatMode.OFF;
			ShuffleMode shuffleMode = activity.getShuffleMode();
			// A null result leaves the screen on its old playlist and skips all the updates below.
			Playlist newPlaylist = Podcast17067_PlaylistManager.getCurrentPlaylist();
			if (newPlaylist != null) {
				activity.playlist = newPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setShuffleMode(shuffleMode);
				activity.syncServicePlaylist(activity.playlist);
				activity.bindListAdapter(activity.getListView());
				activity.savePlaylist();
				// needsSync can only be true when audioService was non-null, which guards the
				// dereference here.
				if (needsSync) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.syncPlaylist();
				}
				activity.invalidateOptionsMenu();
			}
		} else if ("com.stream.murotal.alquran.Podcast17067.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// A failed load falls back to rebuilding the playlist from the track resource arrays
			// through expandPlaylist.
			activity.expandPlaylist();
		} else if ("com.stream.murotal.alquran.Podcast17067.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			boolean needsSync = false;
			if (activity.audioService != null) {
				Playlist newPlaylist = activity.audioService.getPlaylist();
				if (newPlaylist == null || newPlaylist.matches(activity.playlist)) {
					needsSync = true;
				}
			}
			RepeatMode repeatMode = RepeatMode.OFF;
			ShuffleMode shuffleMode = activity.getShuffleMode();
			Playlist newPlaylist = Podcast17067_PlaylistManager.getCurrentPlaylist();
			if (newPlaylist != null) {
				activity.playlist = newPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setShuffleMode(shuffleMode);
				activity.syncServicePlaylist(activity.playlist);
				activity.bindListAdapter(activity.getListView());
				if (needsSync) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.syncPlaylist();
				}
				activity.invalidateOptionsMenu();
			}
			// Runs even when no playlist arrived, so the spinner started by expandPlaylist is
			// stopped either way.
			activity.hideRefreshProgress();
		} else if ("com.stream.murotal.alquran.Podcast17067.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
		} else if ("com.stream.murotal.alquran.Podcast17067.PlaylistManager.broadcast.ERROR".equals(action)) {
			String statusName = broadcastIntent
					.getStringExtra("com.stream.murotal.alquran.PlaylistManager.extra.STATUS");
			if (statusName != null) {
				// valueOf throws IllegalArgumentException for a name that is not a PlaylistStatus
				// constant.
				PlaylistStatus status = PlaylistStatus.valueOf(statusName);
				switch (status) {
				case ERROR_EXPANDING:
					activity.hideRefreshProgress();
					break;
				default:
					break;
				}
			}
		}
	}
}
