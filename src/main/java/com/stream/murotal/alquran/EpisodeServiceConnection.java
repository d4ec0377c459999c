/*
 * Binds the episode screen to the playback service and then reconciles playlists. If the screen
 * has its own playlist, it adopts the service's matching instance. It leaves a different service
 * playlist alone while that playlist is preparing, playing or paused, and otherwise gives the
 * screen's playlist to the service. With no screen playlist, it may take over the service's
 * playlist. Disconnect clears the service reference and the bound flag.
 */
package com.stream.murotal.alquran;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * AudioService connection for EpisodeActivity
 */
final class EpisodeServiceConnection implements ServiceConnection
{
	final Podcast17057_Episode episode;

	EpisodeServiceConnection(Podcast17057_Episode episode)
	{
		this.episode = episode;
	}
	
	@Override
	public void onServiceConnected(ComponentName name, IBinder service)
	{
        ServiceBinder binder = (ServiceBinder) service;
        episode.audioService = (AudioService) binder.getService();
        
        if (episode.audioService != null)
        {
        	episode.serviceBound = true;
        	episode.setupSeekBar();
        	
        	if (episode.playlist != null)
        	{
        		Playlist playlist = episode.audioService.getPlaylist();
        		// An empty or missing service playlist is always replaced by the screen's
        		// playlist, followed by syncPlaylist.
        		if (playlist != null && playlist.size() != 0)
        		{
	        		if (episode.playlist.matches(playlist))
		        	{
		        		// After this, the screen and the service refer to the same Playlist
		        		// object.
		        		episode.playlist = playlist;
	        		}
		        	else if (playlist.getPlayerState() == PlayerState.Preparing ||
		        			playlist.getPlayerState() == PlayerState.Playing || playlist.getPlayerState() == PlayerState.Paused)
		        	{
		        		// do nothing, playback of the service playlist is in progress
		        	}
	        		else
	        		{
	        			episode.audioService.setPlaylist(episode.playlist);
	        			episode.audioService.syncPlaylist();
	        		}
        		}
        		else
        		{
        			episode.audioService.setPlaylist(episode.playlist);
        			episode.audioService.syncPlaylist();
        		}
	        	
        		episode.invalidateOptionsMenu();
	        	if (episode.audioService != null)
	        	{
	    	        // The blinker starts only when the playlist's current index equals this
	    	        // screen's track, the player is paused and the current item is the same as the
	    	        // service's.
	    	        if (episode.playlist.getCurrentIndex() == episode.trackIndex)
	    	        {
		        		// Starts the time blinker when this track is the service's current
		        		// item and the player is paused.
		        		if (episode.audioService.getState() == PlayerState.Paused)
		        		{
			        		AudioItem item = episode.playlist.getCurrentItem();
		        			if (item != null)
		        			{
		        				if (item.isSameAs(episode.audioService.getCurrentItem()))
		        				{
				        			episode.startTimeBlinker();
		        				}
		        			}
		        		}
	    	        }
	        	}
        	}
        	else
        	{
	            // if this service instance is currently playing a Playlist 
	            // over-ride the current playlist instance with it
    			Playlist playlist = episode.audioService.getPlaylist();
	            if (playlist != null && playlist.size() > 0)
	            {
	                // The service's playlist is taken only in mode 2, and only when its owner
	                // class name equals this activity's class name or that class name contains the
	                // playlist id. The screen then shows the playlist's current track.
	                if (episode.audioService.getMode() == 2)
	                {
	                	String className = episode.getClass().getName();
	                    if (className.equals(playlist.getOwnerClassName()) || className.contains(playlist.getId()))
	                    {
	                    	episode.playlist = playlist;
	                        Podcast17057_Episode.showTrackFor(episode, episode.playlist.getCurrentIndex());
	                    }
	                }
	            }
        	}
        }
	}
	
	@Override
	public void onServiceDisconnected(ComponentName name) 
	{
		episode.serviceBound = false;
		episode.audioService = null;
	}
}
