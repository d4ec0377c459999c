/*
 * Connects Podcast17068 to the audio service and turns on cache playback. If the activity has a
 * playlist, it gives it to the service when the service has none, or adopts the service's when
 * they match, setting the playback source each time. It then starts the cache refresh task, and
 * refreshes the list view and starts the task again when needsPlaylistSync is set. The options
 * menu is refreshed in every case.
 */
package com.stream.murotal.alquran;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PodcastServiceConnection implements ServiceConnection {
	final Podcast17068 activity;
	
	PodcastServiceConnection(Podcast17068 activity) {		
		this.activity = activity;
	}
	
	@Override
	public final void onServiceConnected(ComponentName className, IBinder service) {
		activity.audioService = (AudioService)((ServiceBinder)service).getService();
        activity.serviceBound = true;
        // downloaded tracks play from the cache
        activity.audioService.setCacheEnabled(true);
        if (activity.playlist != null && activity.audioService != null) {
	        Playlist serviceList = activity.audioService.getPlaylist(); 
        	if (serviceList == null || (serviceList != null && serviceList.size() == 0)) {
        		activity.audioService.setPlaylist(activity.playlist);
        		activity.audioService.syncPlaylist();
        		activity.audioService.setPlaybackType(activity.getPlaybackSource());
        	} else {
        		// A non-empty service playlist that doesn't match is left alone and the activity
        		// keeps its own list.
        		if (activity.playlist.matches(serviceList)) {
        			// After adoption, the activity and its adapter share the service's playlist
        			// object.
        			activity.playlist = serviceList;
        			activity.audioService.syncPlaylist();
        			activity.audioService.setPlaybackType(activity.getPlaybackSource());
        			
		        	activity.getPlaybackSource();
		        	PlaylistAdapter adapter = (PlaylistAdapter)activity.getListAdapter(); 
		        	if (adapter != null)
		        		adapter.setPlaylist(serviceList);
        		}
        	}
        	activity.getPlaybackSource();
        	activity.startCacheRefreshTask();
	        
			if (activity.needsPlaylistSync) {
				activity.refreshList(activity.getListView());
				activity.startCacheRefreshTask();
			}
        }
        activity.invalidateOptionsMenu();		
	}
	
	@Override
	public final void onServiceDisconnected(ComponentName className) {
		// Only the bound flag is cleared; audioService keeps its reference.
		activity.serviceBound = false;
	}
}
