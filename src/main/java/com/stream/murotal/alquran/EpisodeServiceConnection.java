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
	
	/**
	 * Decides whether to adopt the service playlist or replace it with this one.
	 */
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
        		// A missing or empty service playlist is always replaced by this one.
        		if (playlist != null && playlist.size() != 0)
        		{
	        		// For the same list, the service instance is taken over.
	        		if (episode.playlist.isSameAs(playlist))
		        	{
		        		episode.playlist = playlist;
	        		}
		        	else if (playlist.getState() == PlayerState.Preparing ||
		        			playlist.getState() == PlayerState.Playing || playlist.getState() == PlayerState.Paused)
		        	{
		        		// do nothing, playback of the service playlist is in progress
		        	}
	        		else
	        		{
	        			// The service playlist is replaced only when it is not preparing, playing
	        			// or paused, so playback already running is never cut off.
	        			episode.audioService.setPlaylist(episode.playlist);
	        			episode.audioService.update();
	        		}
        		}
        		else
        		{
        			episode.audioService.setPlaylist(episode.playlist);
        			episode.audioService.update();
        		}
	        	
        		// The menu is rebuilt once the playlist has settled.
        		episode.invalidateOptionsMenu();
	        	if (episode.audioService != null)
	        	{
	    	        if (episode.playlist.getPlayingIndex() == episode.trackIndex)
	    	        {
		        		// Stops the progress animation when this track is the service's current
		        		// item and the player is paused.
		        		if (episode.audioService.playerState == PlayerState.Paused)
		        		{
			        		AudioItem item = episode.playlist.getCurrentItem();
		        			if (item != null)
		        			{
		        				if (item.isSameAs(episode.audioService.getCurrentItem()))
		        				{
				        			episode.stopProgressAnimation();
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
	            // With no local playlist, the service list is taken over only when status is 2 and
	            // its activity name equals this class name, or the class name contains the
	            // playlist name.
	            if (playlist != null && playlist.size() > 0)
	            {
	                if (episode.audioService.getStatus() == 2)
	                {
	                	String className = episode.getClass().getName();
	                    if (className.equals(playlist.getActivityName()) || className.contains(playlist.getName()))
	                    {
	                    	episode.playlist = playlist;
	                        episode.updatePlaylistProgress(episode.playlist.getPlayingIndex());
	                    }
	                }
	            }
        	}
        }
	}
	
	/**
	 * Clearing audioService makes the seek listener and runnables skip player calls.
	 */
	@Override
	public void onServiceDisconnected(ComponentName name) 
	{
		episode.serviceBound = false;
		episode.audioService = null;
	}
}
