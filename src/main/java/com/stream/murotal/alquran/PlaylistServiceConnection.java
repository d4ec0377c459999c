package com.stream.murotal.alquran;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Sets up the connection between the playlist activity and the main playback service.
 */
final class PlaylistServiceConnection implements ServiceConnection
{
	final Podcast17058 podcast;
	
	PlaylistServiceConnection(Podcast17058 podcast)
	{
		this.podcast = podcast; 
	}
	
	@Override
	public void onServiceConnected(ComponentName name, IBinder service)
	{
        ServiceBinder binder = (ServiceBinder) service;
        podcast.audioService = (AudioService) binder.getService();
        podcast.serviceBound = true;
        
        // Without a local playlist, only the menu is refreshed.
        if (podcast.playlist != null)
        {
        	if (podcast.audioService != null)
        	{
				Playlist serviceList = podcast.audioService.getPlaylist();
				if (serviceList != null && serviceList.size() != 0)
	        	{
					// if the service holds the same playlist, adopt its instance
					if (podcast.playlist.matches(serviceList))
					{
						// A different non-empty service list is left untouched. Only a matching
						// list is adopted and handed to the adapter.
						podcast.playlist = serviceList;
						podcast.audioService.syncPlaylist();
						podcast.audioService.setCacheEnabled(true);
						
						// update adapter with Playlist
						PlaylistAdapter adapter = (PlaylistAdapter) podcast.getListAdapter();
			            if (adapter != null)
			            {
			                adapter.setPlaylist(serviceList);
			            }
					}
	        	}
				else
				{
					// replace the Playlist in the AudioService instance with this one
    				podcast.audioService.setPlaylist(podcast.playlist);
					// A missing or empty service list is replaced by this playlist.
					podcast.audioService.syncPlaylist();
					podcast.audioService.setCacheEnabled(true);
	        	}
				// Cache status is refreshed whichever branch ran.
				podcast.updateCacheStatus();
				// if list views have been paused and user returns to PlaylistActivity,
				// need to set list view back up again
				if (podcast.needsListSetup)
				{
					// Reselects and scrolls to the current track only when the list needs setting
					// up again.
					podcast.bindListAdapter(podcast.getListView());
				}
        	}
        }
        
        // ensure that correct AndroidMenu options are selectable
        podcast.invalidateOptionsMenu();
	}
	
	@Override
	public void onServiceDisconnected(ComponentName name) 
	{
		podcast.serviceBound = false;
	}
}
