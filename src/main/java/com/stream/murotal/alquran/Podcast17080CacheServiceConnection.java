/*
 * Binds the Podcast17080 screen to AudioCacheService. On connect it points the service at this
 * screen's cache file and turns cache playback on when the player holds the same list. It also
 * hands the service to the playlist adapter and refreshes the media buttons. On disconnect it
 * clears the flag, stops the cache receiver and detaches the adapter from the cache.
 */
package com.stream.murotal.alquran;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Podcast17080CacheServiceConnection implements ServiceConnection {

	final Podcast17080 podcast;
	
	Podcast17080CacheServiceConnection(Podcast17080 podcast) {
		
		this.podcast = podcast;
		
	}
	
	@Override
	public void onServiceConnected(ComponentName className, IBinder service) {

        podcast.audioCacheService = (AudioCacheService)((ServiceBinder)service).getService();
        
        podcast.audioCacheBound = true;
        
        // The file name differs from the episode screen's, so each screen keeps its own records.
        podcast.audioCacheService.requestCacheFile("Podcast17080_cache.dat");

        if (podcast.audioService != null &&
            podcast.playlist != null) {

            Playlist curList = podcast.audioService.getPlaylist();

            // Playing from the cache is forced on only when the player holds this screen's list.
            if (podcast.playlist.matches(curList)) {

                podcast.audioService.setCacheEnabled(true);

            }
            
        }
        
        PlaylistAdapter adapter = (PlaylistAdapter)podcast.getListAdapter();
        if (adapter != null)
            adapter.setCache(podcast.audioCacheService);
        
        podcast.updateMediaButtons();		
		
	}

	@Override
	public void onServiceDisconnected(ComponentName className) {
        
        podcast.audioCacheBound = false;
        
        podcast.stopCacheServiceReceiver();
        
        PlaylistAdapter adapter = (PlaylistAdapter)podcast.getListAdapter();
        // The cast to KeyValueCache selects which setCache overload receives the null.
        if (adapter != null)
            adapter.setCache((KeyValueCache)null);
		
	}

}
