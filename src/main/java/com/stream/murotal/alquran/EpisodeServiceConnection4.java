/*
 * Connects the episode screen to the audio service and reconciles the two playlists. If the
 * service's playlist is empty, the screen's playlist is pushed into it. If the playlists match,
 * the screen adopts the service's. Otherwise the screen's replaces it only when the service is not
 * preparing, playing or paused; then the menu is refreshed and the time blinker starts if the
 * service is paused on this track. With no screen playlist, it adopts the service's when the
 * service is in mode 2 and the playlist's owner class name fits this class.
 */
package com.stream.murotal.alquran;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class EpisodeServiceConnection4 implements ServiceConnection {
	final Podcast17067_Episode episode;

	EpisodeServiceConnection4(Podcast17067_Episode episode) {
		this.episode = episode;
	}
	
	@Override
	public final void onServiceConnected(ComponentName className, IBinder service) {		
		episode.audioService = (AudioService)((ServiceBinder)service).getService();
		
		if (episode.audioService != null) {
	        episode.serviceBound = true;
	        // Progress is refreshed as soon as the service is known, before any playlist work.
	        episode.refreshProgress();
	
	        if (episode.playlist != null) {
		        Playlist servicePlaylist = episode.audioService.getPlaylist(); 
		        		
	        	if (servicePlaylist == null || (servicePlaylist != null && servicePlaylist.size() == 0)) {
	        		episode.audioService.setPlaylist(episode.playlist);
	        		episode.audioService.syncPlaylist();
	        	}
	        	else {	        		
	        		if (episode.playlist.matches(servicePlaylist))
	        			episode.playlist = servicePlaylist;
	        		else {	        			
		    	        PlayerState playerState = servicePlaylist.getPlayerState(); 
		    	        
	        			// A service that is preparing, playing or paused keeps its own list, so
	        			// screen and service then hold different playlists.
	        			if (playerState != PlayerState.Preparing &&
	        					playerState != PlayerState.Playing && playerState != PlayerState.Paused) {
			        		episode.audioService.setPlaylist(episode.playlist);
			        		episode.audioService.syncPlaylist();
	        			}
	        		}
	        	}
				
	        	episode.invalidateOptionsMenu();
	        	
	        	// If the service is paused on this track and the same item, the time blinker is started.
	        	if (episode.audioService != null && 
	        			episode.playlist.getCurrentIndex() == episode.currentTrack) {
	        		// The blinker starts only if the playlist's current index is this screen's
	        		// track, the service is paused and its current item is the same one.
	        		if (episode.audioService.getState() == PlayerState.Paused) {
		        		AudioItem current = episode.playlist.getCurrentItem();
		        			
		        		if (current != null && current.isSameAs(episode.audioService.getCurrentItem()))
	        				episode.startTimeBlinker();
	        		}
	        	}
	        }
	        else {
	        	Playlist servicePlaylist = episode.audioService.getPlaylist();
	        	
	        	if (servicePlaylist != null && servicePlaylist.size() > 0) {
		        	if (episode.audioService.getMode() == 2) {
			        	String ownerName = episode.getClass().getName();
		        		String serviceName = servicePlaylist.getOwnerClassName();
		        		
			        	// The contains check also accepts a stored owner name that is part of this
			        	// class name; e.g. "Podcast17067" is found inside
			        	// "com.stream.murotal.alquran.Podcast17067_Episode".
			        	if (ownerName.equals(serviceName) || ownerName.contains(servicePlaylist.getOwnerClassName())) {
			        		episode.playlist = servicePlaylist;
			        		episode.showTrack(episode.playlist.getCurrentIndex());
			        	}
		        	}
	        	}
	        }
		}
	}
	
	@Override
	public final void onServiceDisconnected(ComponentName className) {
		episode.serviceBound = false;
		episode.audioService = null;
	}
}
