/*
 * Binds the Podcast17080 screen to AudioService and lines up their playlists. On connect the
 * service takes the screen's list when it has none; when the lists match, the screen and its
 * adapter adopt the service's list, and a different non-empty list is left alone. It then
 * refreshes the media buttons, runs the pending initial seek if needed and rebuilds the options
 * menu. On disconnect only the bound flag is cleared.
 */
package com.stream.murotal.alquran;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Podcast17080AudioServiceConnection implements ServiceConnection {

	final Podcast17080 podcast;
	
	Podcast17080AudioServiceConnection(Podcast17080 podcast) {
		
		this.podcast = podcast;
		
	}
	
	@Override
	public void onServiceConnected(
		ComponentName className, IBinder service) {
		
        podcast.audioService = (AudioService)((ServiceBinder)service).getService();
        
        podcast.audioServiceBound = true;
        // downloaded tracks play from the cache
        podcast.audioService.setCacheEnabled(true);

        if (podcast.playlist != null && podcast.audioService != null) {

             Playlist curList = podcast.audioService.getPlaylist();
             
             // An empty player takes this list, and playing from the cache comes from AUTO_EXECUTE_NEXT.
             if (curList == null || curList.size() == 0) {

            	 podcast.audioService.setPlaylist(podcast.playlist);
                 
                 podcast.audioService.syncPlaylist();
                 
                 podcast.audioService.setCacheEnabled(Podcast17080.AUTO_EXECUTE_NEXT);
             	
             }
             else {

                  if (podcast.playlist.matches(curList)) {

                	  // Adopting the service's instance keeps the screen, the adapter and the
                	  // player on one list object.
                	  podcast.playlist = curList;
                	  
                      podcast.audioService.syncPlaylist();
                      
                      podcast.audioService.setCacheEnabled(Podcast17080.AUTO_EXECUTE_NEXT);
                      
             		 PlaylistAdapter adapter = (PlaylistAdapter)podcast.getListAdapter();
             		 
             		 if (adapter != null)
             			 adapter.setPlaylist(curList);
                      
                  }
             	
             }

             podcast.updateMediaButtons();
             
             // Runs after the lists are reconciled, so prepareInitialSeek and then
             // seekSelectedTrack act on the list the player now holds.
             if (podcast.needsInitialSeek) {

            	 podcast.prepareInitialSeek();

            	 podcast.seekSelectedTrack();
                 
             }
        	
        }
		
        podcast.invalidateOptionsMenu();
		
	}

	@Override
	public void onServiceDisconnected(ComponentName className) {
		
        // audioService itself is kept here, unlike in the episode screen's connection, which sets
        // it to null.
        podcast.audioServiceBound = false;
        
	}

}
