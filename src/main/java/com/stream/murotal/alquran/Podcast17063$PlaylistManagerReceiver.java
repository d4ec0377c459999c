/*
 * Applies results from the playlist manager service to the list activity. LOADED and EXPANDED both
 * take the manager's current playlist, force repeat off, keep the shuffle order already in use,
 * hand the list to the player and rebind the rows; LOADED also saves it to file. NOT_LOADED falls
 * back to expanding from resources, and an expanding error stops the refresh spinner. All other
 * actions, SAVED included, return without effect.
 */
package com.stream.murotal.alquran;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast17063$PlaylistManagerReceiver extends
		BroadcastReceiver {
	final Podcast17063 activity;
	
	public Podcast17063$PlaylistManagerReceiver(Podcast17063 podcast) {
		this.activity = podcast;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// flag decides whether the player is given the new list again after syncServicePlaylist;
		// it starts true.
		boolean flag = true;
		String s1 = intent.getAction();
		String s2;

		if ("com.stream.murotal.alquran.Podcast17063.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(s1)) {
			// Cleared when no player is bound, or when the player holds a different list, so that
			// list's playback is not replaced. The check uses the activity's playlist before it is
			// replaced below; a player with no playlist leaves flag true.
			if (this.activity.audioService == null || this.activity.audioService.getPlaylist() != null
					&& !this.activity.audioService.getPlaylist().matches(this.activity.playlist)) {
				flag = false;
			}

			RepeatMode repeatmode = RepeatMode.OFF;
			ShuffleMode shufflemode = this.activity.currentPlaybackOrder();
			Playlist playlist1 = Podcast17063_PlaylistManager.getCurrentPlaylist();

			if (playlist1 != null) {
				this.activity.playlist = playlist1;
				this.activity.playlist.setRepeatMode(repeatmode);
				this.activity.playlist.setShuffleMode(shufflemode);

				this.activity.syncServicePlaylist(this.activity.playlist);

				this.activity.bindListAdapter(this.activity.getListView());
				// Only the load path writes the file back here; the expand request already carries
				// a save-after-expanding flag.
				this.activity.savePlaylistToFile();
				if (flag) {
					// flag can only be true here when audioService was non-null at the check
					// above.
					this.activity.audioService.setPlaylist(this.activity.playlist);
					this.activity.audioService.syncPlaylist();
				}

				this.activity.invalidateOptionsMenu();
			}
		} else if ("com.stream.murotal.alquran.Podcast17063.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(s1)) {
			// No usable saved playlist, so the list is built from resources; the reply comes back
			// as PLAYLIST_EXPANDED or ERROR.
			this.activity.expandPlaylist();
		} else if ("com.stream.murotal.alquran.Podcast17063.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(s1)) {
			if (this.activity.audioService == null || this.activity.audioService.getPlaylist() != null
					&& !this.activity.audioService.getPlaylist().matches(this.activity.playlist)) {
				flag = false;
			}

			RepeatMode repeatmode1 = RepeatMode.OFF;
			ShuffleMode shufflemode1 = this.activity.currentPlaybackOrder();
			Playlist playlist3 = Podcast17063_PlaylistManager.getCurrentPlaylist();

			if (playlist3 != null) {
				this.activity.playlist = playlist3;
				this.activity.playlist.setRepeatMode(repeatmode1);
				this.activity.playlist.setShuffleMode(shufflemode1);

				this.activity.syncServicePlaylist(this.activity.playlist);

				this.activity.bindListAdapter(this.activity.getListView());

				if (flag) {
					this.activity.audioService.setPlaylist(this.activity.playlist);
					this.activity.audioService.syncPlaylist();
				}

				this.activity.invalidateOptionsMenu();
			}

			// Runs even when no playlist came back, so the spinner shown by expandPlaylist always
			// ends.
			this.activity.hideRefreshProgress();
		} else {
			// Only ERROR passes this test; SAVED and any other action return here.
			if ("com.stream.murotal.alquran.Podcast17063.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(s1) ||
					!"com.stream.murotal.alquran.Podcast17063.PlaylistManager.broadcast.ERROR".equals(s1)) {
				return;
			}
			s2 = intent.getStringExtra("com.stream.murotal.alquran.PlaylistManager.extra.STATUS");

			if (s2 == null) {
				return;
			}
			// valueOf throws IllegalArgumentException for a name that is not a PlaylistStatus
			// constant.
			switch (PlaylistStatus.valueOf(s2)) {

				case ERROR_EXPANDING:
					this.activity.hideRefreshProgress();
					break;
				default:
					break;
			}
		}
	}
}
