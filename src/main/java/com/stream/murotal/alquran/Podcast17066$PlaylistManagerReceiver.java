/*
 * Reacts to the playlist manager's results on behalf of the list activity. A loaded or expanded
 * playlist is taken from the manager's static current playlist, given repeat off and the
 * activity's shuffle mode, synced to the audio service and shown in the list; only the loaded one
 * is saved again. A playlist that could not be loaded starts a fresh expand, and an expand error
 * hides the refresh spinner. The expanded case always hides the spinner, even when the manager
 * holds no playlist.
 */
package com.stream.murotal.alquran;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast17066$PlaylistManagerReceiver extends
			BroadcastReceiver {

		final Podcast17066 activity;

		public Podcast17066$PlaylistManagerReceiver(Podcast17066 activity) {
			super();
			this.activity = activity;
		}

		@Override
		public void onReceive(final Context context,
				final Intent intent) {
			final String action = intent.getAction();
			if ("com.stream.murotal.alquran.Podcast17066.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
				// Only hand the new playlist to the service if it isn't
				// playing some other playlist.
				boolean updateService = true;
				// The && binds tighter than ||, so updateService stays true only when the service
				// exists and holds either no playlist or one matching the activity's. It is worked
				// out before activity.playlist is replaced below, so it compares against the
				// playlist shown before the load.
				if (activity.audioService == null || activity.audioService.getPlaylist() != null
						&& !activity.audioService.getPlaylist().matches(activity.playlist)) {
					updateService = false;
				}
				final RepeatMode repeatMode = RepeatMode.OFF;
				final ShuffleMode shuffleMode = activity.getShuffleMode();
				// The manager hands over its result through a static field, not the broadcast's
				// extras; when that field is null nothing is changed.
				final Playlist expanded = Podcast17066_PlaylistManager.getCurrentPlaylist();
				if (expanded != null) {
					activity.playlist = expanded;
					activity.playlist.setRepeatMode(repeatMode);
					activity.playlist.setShuffleMode(shuffleMode);
					activity.syncServicePlaylist(activity.playlist);
					activity.refreshList(activity.getListView());
					// Only the loaded case saves here; the expand request itself asks the manager
					// to save after expanding.
					activity.savePlaylist();
					if (updateService) {
						activity.audioService.setPlaylist(activity.playlist);
						activity.audioService.syncPlaylist();
					}
					// Re-read the options menu.
					activity.invalidateOptionsMenu();
				}
			} else if ("com.stream.murotal.alquran.Podcast17066.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
				// Basically, just start a new Expand action.
				activity.expandPlaylist();
			} else if ("com.stream.murotal.alquran.Podcast17066.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
				boolean updateService = true;
				if (activity.audioService == null || activity.audioService.getPlaylist() != null
						&& !activity.audioService.getPlaylist().matches(activity.playlist)) {
					updateService = false;
				}
				final RepeatMode repeatMode = RepeatMode.OFF;
				final ShuffleMode shuffleMode = activity.getShuffleMode();
				final Playlist expanded = Podcast17066_PlaylistManager.getCurrentPlaylist();
				if (expanded != null) {
					activity.playlist = expanded;
					activity.playlist.setRepeatMode(repeatMode);
					activity.playlist.setShuffleMode(shuffleMode);
					activity.syncServicePlaylist(activity.playlist);
					activity.refreshList(activity.getListView());
					if (updateService) {
						activity.audioService.setPlaylist(activity.playlist);
						activity.audioService.syncPlaylist();
					}
					// Re-read the options menu.
					activity.invalidateOptionsMenu();
				}
				// Runs whether or not a playlist came back, so the spinner never outlives an
				// expand broadcast.
				activity.hideRefreshProgress();
			} else if (!"com.stream.murotal.alquran.Podcast17066.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
					&& "com.stream.murotal.alquran.Podcast17066.PlaylistManager.broadcast.ERROR".equals(action)) {
				final String status = intent.getStringExtra("com.stream.murotal.alquran.PlaylistManager.extra.STATUS");
				if (status != null) {
					// PlaylistStatus.valueOf throws IllegalArgumentException for a string that
					// names no constant. Of the statuses, only ERROR_EXPANDING changes the screen.
					final PlaylistStatus errorStatus = PlaylistStatus.valueOf(status);
					switch (errorStatus) {
					case ERROR_EXPANDING:
						// Hide the progress icon.
						activity.hideRefreshProgress();
						break;
					default:
						break;
					}
				}
			}
		}
		
	}
