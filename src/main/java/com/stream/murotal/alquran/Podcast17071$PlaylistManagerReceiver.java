/*
 * Applies playlist manager broadcasts to the screen. A loaded or expanded list replaces the
 * screen's playlist, keeps the screen's shuffle mode with repeat forced off, and is synced to the
 * audio service and redrawn. It is pushed to the service only if the service had no list or held
 * one matching the old list. A list that could not be loaded triggers an expansion, and an
 * expansion error hides the refresh spinner.
 */
package com.stream.murotal.alquran;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast17071$PlaylistManagerReceiver extends BroadcastReceiver 
	{
		public Podcast17071$PlaylistManagerReceiver(final Podcast17071 podcast) 
		{
			super();
			this.podcast = podcast;
		}
		
		final Podcast17071 podcast;

		@Override
		public void onReceive(Context context, Intent intent) 
		{
			String action = intent.getAction();
    		
    		if ("com.stream.murotal.alquran.Podcast17071.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) 
    		{
    			// isSynched must be worked out before the playlist field is replaced, because it
    			// compares the service's list with the old one.
    			boolean isSynched = false;
    			if ((podcast.audioService != null) && 
    					((podcast.audioService.getPlaylist() == null) || 
    							podcast.audioService.getPlaylist().matches(podcast.playlist)))
    			{
    				isSynched = true;
    			}
    			
    			RepeatMode repeatMode = RepeatMode.OFF;
    			// Read from the old playlist before it is replaced, so the user's shuffle choice
    			// carries over to the loaded list.
    			ShuffleMode shuffleMode = podcast.getShuffleMode();
    			
    			// Update the adapter with the list that was loaded.
    			Playlist savedList = Podcast17071_PlaylistManager.getCurrentPlaylist();
    			if (savedList != null) 
    			{
					podcast.playlist = savedList;
					podcast.playlist.setRepeatMode(repeatMode);
					podcast.playlist.setShuffleMode(shuffleMode);
					podcast.syncPlaylist(podcast.playlist);
	    			podcast.updateListAdapter(
	    					podcast.getListView());
					// A loaded list is written straight back to its file through the manager's
					// SAVE action.
					podcast.savePlaylist();
	    			
	    			if (isSynched) 
	    			{
						podcast.audioService.setPlaylist(podcast.playlist);
						podcast.audioService.syncPlaylist();
	    			}

					podcast.invalidateOptionsMenu();
    			}
    		} 
    		else if ("com.stream.murotal.alquran.Podcast17071.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) 
    		{
    			// With nothing to load, the list is built again from the resource arrays by
    			// expanding it.
    			podcast.expandPlaylist();
    		}
    		else if ("com.stream.murotal.alquran.Podcast17071.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) 
    		{
    			boolean isSynched = false;
    			if ((podcast.audioService != null) && 
    					((podcast.audioService.getPlaylist() == null) || 
    							podcast.audioService.getPlaylist().matches(podcast.playlist)))
    			{
    				isSynched = true;
    			}
    			
    			RepeatMode repeatMode = RepeatMode.OFF;
    			ShuffleMode shuffleMode = podcast.getShuffleMode();
    			
    			Playlist savedList = Podcast17071_PlaylistManager.getCurrentPlaylist();
    			if (savedList != null) 
    			{
    				podcast.playlist = savedList;
					podcast.playlist.setRepeatMode(repeatMode);
					podcast.playlist.setShuffleMode(shuffleMode);
					podcast.syncPlaylist(podcast.playlist);
    				podcast.updateListAdapter(
    						podcast.getListView());
    				
    				if (isSynched) 
    				{
    					podcast.audioService.setPlaylist(podcast.playlist);
    					podcast.audioService.syncPlaylist();
					}
    			
					podcast.invalidateOptionsMenu();
    			}
    			// The spinner is hidden even when no list was produced.
    			podcast.hideRefreshProgress();
    		}
    		else if (!"com.stream.murotal.alquran.Podcast17071.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action) 
    				&& "com.stream.murotal.alquran.Podcast17071.PlaylistManager.broadcast.ERROR".equals(action)) 
    		{
    			String status = intent.getStringExtra("com.stream.murotal.alquran.PlaylistManager.extra.STATUS");
    			if (status != null) 
    			{
    				// valueOf throws IllegalArgumentException for a status string that is not a
    				// PlaylistStatus name.
    				PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
    				switch (playlistStatus) 
    				{
						case ERROR_EXPANDING :
						{
							podcast.hideRefreshProgress();
							break;
						}
						default : {
							break;
						}
    				}
    			}
    		}
		}
		
	}
