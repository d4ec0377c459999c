package com.stream.murotal.alquran;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Service connection to the audio service.
 */
final class PlaylistServiceConnection7 implements ServiceConnection
{
	
	final Podcast17078 podcast;


	PlaylistServiceConnection7(Podcast17078 podcast) {
		this.podcast = podcast;
	}

	@Override
    public final void onServiceConnected(final ComponentName className, final IBinder service)
    {
        podcast.audioService = (AudioService) ((ServiceBinder)service).getService();
        podcast.serviceBound = true;
        // downloaded tracks play from the cache
        podcast.audioService.setCacheEnabled(Podcast17078.downloadAndPlayEnabled);
        
		// Do we have a playlist specified for the podcast
        if ((podcast.playlist != null) && (podcast.audioService != null))
		{
		    // If the media player has no playlist or an empty one, then give it ours
		    final Playlist curr = podcast.audioService.getPlaylist();
		    // An empty or missing service playlist is replaced by ours, prepared, and then caching
		    // is configured.
		    if ((curr == null) || (curr.size() == 0))
		    {
		    	podcast.audioService.setPlaylist(podcast.playlist);
		    	podcast.audioService.syncPlaylist();
		    	podcast.audioService.setCacheEnabled(Podcast17078.downloadAndPlayEnabled);
		    }
		    else
		    {
		    	// Does it match the currently playing playlist?
			    final boolean playlistAdded = podcast.playlist.matches(curr);
			    
			    // Yes -- take over the service's playlist
			    if (playlistAdded)
			    {
			    	// Adopt the service's instance and point the adapter at it, so the list and
			    	// the service share one playlist object.
			    	podcast.playlist = curr;
			    	podcast.audioService.syncPlaylist();
			    	podcast.audioService.setCacheEnabled(Podcast17078.downloadAndPlayEnabled);
			    	
			    	final PlaylistAdapter plAdapter = (PlaylistAdapter)podcast.getListAdapter();
			    	if (plAdapter != null)
			    	{
			    		plAdapter.setPlaylist(curr);
			    	}
			    }
		    }

		    // A non-matching playlist that is not empty is left in the service as it is, whatever
		    // its state.
		    podcast.loadCache();
			
			// Finish the pending start-up work
			if (podcast.pendingStartup)
			{
				podcast.playTrack(0);
        		podcast.pendingStartup = false;
			}
		}
		
		// Refresh the options menu
		podcast.invalidateOptionsMenu();
		
    }
	
    
    /**
     * Only serviceBound is cleared; the audioService reference is kept.
     */
    @Override
	public final void onServiceDisconnected(final ComponentName className)
    {
        // This is called when the connection with the service has been unexpectedly disconnected -- 
        // that is, its process crashed.
        podcast.serviceBound = false;
    }
}
