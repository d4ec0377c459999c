/*
 * Binds the episode screen to the shared AudioService and reconciles their playlists. On connect
 * it stores the service, marks it bound and refreshes the seek bar. If the screen has its own
 * playlist, the service takes it when the service's list is empty or idle, and the screen adopts
 * the service's list when the two match. If the screen has no playlist, it can adopt a running
 * service list that belongs to this class. On disconnect both service fields are reset, so other
 * code sees the service as gone.
 */
package com.stream.murotal.alquran;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Podcast17079EpisodeAudioServiceConnection implements
		ServiceConnection {

	final Podcast17079_Episode episode;
	
	Podcast17079EpisodeAudioServiceConnection(Podcast17079_Episode episode) {
		
		this.episode = episode;
		
	}
	
	@Override
	public void onServiceConnected(ComponentName className, IBinder service) {


		// The cast assumes the binder is a ServiceBinder; if getService() yields null,
		// serviceBound is left unchanged and nothing else runs.
		episode.audioService = (AudioService)((ServiceBinder)service).getService();
        
        if (episode.audioService != null) {
        	
        	episode.serviceBound = true;

        	episode.updateSeekBar();

        	if (episode.playlist != null) {

        		Playlist curList = episode.audioService.getPlaylist();
                
                // An absent or empty player list takes the screen's list; every handover calls
                // setPlaylist and then syncPlaylist.
                if (curList == null || curList.size() == 0) {

                	episode.audioService.setPlaylist(episode.playlist);
                	episode.audioService.syncPlaylist();
                    
                }
                else {

                    if (episode.playlist.matches(curList)) {

                        // The lists match, so the screen switches to the service's instance and
                        // both share one object, including its current index.
                        episode.playlist = curList;
                        
                    }
                    else {

                        PlayerState s = curList.getPlayerState();
                        
                        // A different list only replaces the player's when the player is not
                        // Preparing, Playing or Paused, so opening this screen does not cut off
                        // audio already in progress; otherwise each side keeps its own list.
                        if (s != PlayerState.Preparing && s != PlayerState.Playing && s != PlayerState.Paused) {

                        	episode.audioService.setPlaylist(episode.playlist);
                        	episode.audioService.syncPlaylist();
                            
                        }
                        
                    }
                    
                }
                
                // Asks the framework to rebuild the options menu now that the service is known.
                episode.invalidateOptionsMenu();
                
                // When the player is paused on this same track, startTimeBlinker brings the screen's
                // timer in line.
                if (episode.audioService != null && episode.playlist.getCurrentIndex() == episode.currentTrack && episode.audioService.getState() == PlayerState.Paused) {

                    AudioItem newItem = episode.playlist.getCurrentItem();
                    
                    if (newItem != null) {
                    	
                        AudioItem currentItem = episode.audioService.getCurrentItem();
                        
                        // Equal indexes alone are not enough, so the items are compared too.
                        // Example: index 4 in both lists only starts the blinker when both items
                        // are the same.
                        if (newItem.isSameAs(currentItem)) {
                        	
                            episode.startTimeBlinker();
                            
                        }
                        
                    }
                    
                }
        		
        	}
        	else {

        		// With no list of its own, the screen adopts a non-empty player list only when the
        		// mode is 2 and either the owner class name equals this class's name or this
        		// class's name contains the list id.
        		Playlist curList = episode.audioService.getPlaylist();
                
                if (curList != null && curList.size() > 0 && episode.audioService.getMode() == 2) {
                	
                    String clsName = episode.getClass().getName();
                    
                    if (clsName.equals(curList.getOwnerClassName()) || clsName.contains(curList.getId())) {
                    	
                        episode.playlist = curList;
                        
                        // Shows the track the player is on, using the adopted list's current
                        // index.
                        episode.showTrack(episode.playlist.getCurrentIndex());
                        
                    }
                    
                }
        	
        	}
            
        }
		
	}

	@Override
	public void onServiceDisconnected(ComponentName className) {
        
        // Both fields are reset, so callers that check audioService for null stop using the lost
        // service.
        episode.serviceBound = false;
        episode.audioService = null;
        
	}

}
