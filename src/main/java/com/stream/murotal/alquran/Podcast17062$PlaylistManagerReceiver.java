/*
 * Applies results from the podcast playlist manager service to the activity. A loaded or expanded
 * playlist replaces the activity's playlist, with repeat off and the current shuffle order, is
 * handed to the audio service through syncServicePlaylist, and is bound to the list. When nothing
 * was saved, an expansion is requested instead, and an expansion error stops the refresh
 * indicator.
 */
package com.stream.murotal.alquran;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

// Handles the playlist manager status intents.
public class Podcast17062$PlaylistManagerReceiver extends BroadcastReceiver {
	final Podcast17062 podcast;
	
	public Podcast17062$PlaylistManagerReceiver(
		Podcast17062 podcast) {
		this.podcast = podcast;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		
		if ("com.stream.murotal.alquran.Podcast17062.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// The new playlist goes to the service only if the service has
			// no playlist or is already playing this one.
			boolean changedToThis =
				this.podcast.audioService != null &&
					(this.podcast.audioService.getPlaylist() == null ||
					 this.podcast.audioService.getPlaylist().matches(this.podcast.playlist));
	    	// Repeat is reset to OFF on every load, while shuffle is read through getPlaybackOrder
	    	// before the playlist field is replaced, so it comes from the old playlist, or the
	    	// service if there was none.
	    	RepeatMode repeatMode = RepeatMode.OFF;
	    	ShuffleMode shuffleMode = this.podcast.getPlaybackOrder();
	
			// The manager hands its result over through a static current playlist; when that is
			// null, none of the update steps run.
			Playlist newPlaylist = Podcast17062_PlaylistManager.getCurrentPlaylist();
			if (newPlaylist != null) {
				this.podcast.playlist = newPlaylist;
				this.podcast.playlist.setRepeatMode(repeatMode);
				this.podcast.playlist.setShuffleMode(shuffleMode);
	    		
				this.podcast.syncServicePlaylist(this.podcast.playlist);
				this.podcast.updateListAdapter(this.podcast.getListView());
		        
		        // Only this load path writes the playlist back; the expand path relies on the
		        // SAVE_AFTER_EXPANDING extra set by expandPlaylist.
		        this.podcast.savePlaylist();
		        
				// changedToThis was computed against the old playlist, so the service is only
				// repointed if it had no list or was on the one just replaced.
				if (changedToThis) {
		        	this.podcast.audioService.setPlaylist(this.podcast.playlist);
		        	this.podcast.audioService.syncPlaylist();
		        }
				
				this.podcast.invalidateOptionsMenu();
			}
		}
		else if ("com.stream.murotal.alquran.Podcast17062.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// Nothing saved yet, so build the playlist from the resources.
			this.podcast.expandPlaylist();
		}
		else if ("com.stream.murotal.alquran.Podcast17062.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			// The new playlist goes to the service only if the service has
			// no playlist or is already playing this one.
			boolean changedToThis =
				this.podcast.audioService != null &&
					(this.podcast.audioService.getPlaylist() == null ||
					 this.podcast.audioService.getPlaylist().matches(this.podcast.playlist));
	    	RepeatMode repeatMode = RepeatMode.OFF;
	    	ShuffleMode shuffleMode = this.podcast.getPlaybackOrder();
	
			Playlist newPlaylist = Podcast17062_PlaylistManager.getCurrentPlaylist();
			if (newPlaylist != null) {
				this.podcast.playlist = newPlaylist;
				this.podcast.playlist.setRepeatMode(repeatMode);
				this.podcast.playlist.setShuffleMode(shuffleMode);
	    		
				this.podcast.syncServicePlaylist(this.podcast.playlist);
				this.podcast.updateListAdapter(this.podcast.getListView());
		        
				if (changedToThis) {
		        	this.podcast.audioService.setPlaylist(this.podcast.playlist);
		        	this.podcast.audioService.syncPlaylist();
		        }
				
				this.podcast.invalidateOptionsMenu();
			}
			// Runs whether or not a playlist came back, so the spinner started by expandPlaylist
			// is hidden once expansion reports back.
			this.podcast.hideRefreshProgress();
		}
		else if ("com.stream.murotal.alquran.Podcast17062.PlaylistManager.broadcast.ERROR".equals(action)) {
			String error = intent.getStringExtra("com.stream.murotal.alquran.PlaylistManager.extra.STATUS");
			if (error != null) {
				// valueOf throws IllegalArgumentException for a status string that names no
				// PlaylistStatus constant.
				PlaylistStatus statusCode = PlaylistStatus.valueOf(error);
				switch (statusCode) {
					case ERROR_EXPANDING:
						// Stop the refresh progress indicator.
						this.podcast.hideRefreshProgress();
						break;
					default:
						break;
				}
			}
		}
	}
}
