/*
 * Binds the episode screen to the AudioCacheService. On connect it stores the service and points
 * it at this screen's own cache file. It then refreshes the shown status for the current track
 * and, unless the player is on that same track, shows the track's stored cache progress before
 * updating the menu items. On disconnect both fields are cleared.
 */
package com.stream.murotal.alquran;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Podcast17079EpisodeCacheServiceConnection implements
		ServiceConnection {

	final Podcast17079_Episode episode;
	
	Podcast17079EpisodeCacheServiceConnection(Podcast17079_Episode episode) {
		
		this.episode = episode;
		
	}
	
	@Override
	public void onServiceConnected(ComponentName className, IBinder service) {
		
		episode.audioCacheService = (AudioCacheService)((ServiceBinder)service).getService();
        
		episode.cacheServiceBound = true;
		
		if (episode.audioCacheService != null) {

			// Each screen class passes its own file name, so this screen's records stay apart from
			// those of Podcast17080.
			episode.audioCacheService.requestCacheFile("Podcast17079_cache.dat");
            
            if (episode.playlist != null) {

                AudioItem item = episode.playlist.getItem(episode.currentTrack);
                
                if (item != null) {
                	
                    episode.refreshStatus(item.getUri());

                    boolean matchItem = false;
                    
                    if(episode.audioService != null) {
                    	
                        boolean sameList = (episode.playlist != null && episode.playlist.matches(episode.audioService.getPlaylist()));
                        
                        // When the player is on this list at currentTrack, its live position
                        // drives progress, so the stored value is skipped; with no player bound,
                        // matchItem stays false and the stored progress is shown.
                        matchItem = (sameList && episode.audioService.getTrackIndex() == episode.currentTrack);
                        
                    }
                    
                    if (!matchItem)
                    	episode.updateCachedProgress(item.getUri());
                    
                }
                
                episode.updateMenuItems();
                
            }
        	
        }
		
	}

	@Override
	public void onServiceDisconnected(ComponentName className) {
        
        episode.cacheServiceBound = false;
        episode.audioCacheService = null;
        
	}

}
