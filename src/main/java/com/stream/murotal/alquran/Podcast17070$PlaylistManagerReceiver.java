/*
 * Applies the results of the playlist manager service that loadPlaylist, expandPlaylist and
 * savePlaylist start. A loaded or expanded playlist is taken from the manager's static current
 * playlist, given repeat OFF and the screen's shuffle mode, attached to the audio service and
 * shown. A failed load falls back to expansion, and an expansion error hides the progress spinner.
 */
package com.stream.murotal.alquran;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast17070$PlaylistManagerReceiver extends BroadcastReceiver
{
	final Podcast17070	activity;

	public Podcast17070$PlaylistManagerReceiver(Podcast17070 activity)
	{
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
	    String action = intent.getAction();
	    
	    if ("com.stream.murotal.alquran.Podcast17070.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
	    {
	        // This is worked out before activity.playlist is replaced, so it compares the service
	        // against the old playlist. A service with no playlist counts as playing this one.
	        boolean playingThisPlaylist = (activity.audioService != null) && ((activity.audioService.getPlaylist() == null) || (activity.audioService.getPlaylist().matches(activity.playlist)));

	        RepeatMode repeatMode = RepeatMode.OFF;
	        // getShuffleMode still reads the old playlist at this point, so the user's shuffle
	        // choice survives the reload.
	        ShuffleMode shuffleMode = activity.getShuffleMode();
	        Playlist tempPlaylist = Podcast17070_PlaylistManager.getCurrentPlaylist();
	        if (tempPlaylist != null)
	        {
	        	activity.playlist = tempPlaylist;

	        	activity.playlist.setRepeatMode(repeatMode);
	            activity.playlist.setShuffleMode(shuffleMode);

	        	activity.attachPlaylist(activity.playlist);

	        	activity.updateListAdapter(activity.getListView());
	
	            // Only a loaded playlist is saved here; the expand request already carries
	            // SAVE_AFTER_EXPANDING.
	            activity.savePlaylist();
		        
	            if (playingThisPlaylist)
	            {
	            	activity.audioService.setPlaylist(activity.playlist);
	            	activity.audioService.syncPlaylist();
	            }
	
	            // Rebuilding the menu lets onPrepareOptionsMenu recheck the go-to-current-track
	            // item.
	            activity.invalidateOptionsMenu();
	        }
	    }
	    else if ("com.stream.murotal.alquran.Podcast17070.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
	    {
	        activity.expandPlaylist();
	    }
	    else if ("com.stream.murotal.alquran.Podcast17070.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
	    {
	        boolean playingThisPlaylist = (activity.audioService != null) && ((activity.audioService.getPlaylist() == null) || (activity.audioService.getPlaylist().matches(activity.playlist)));

	        RepeatMode repeatMode = RepeatMode.OFF;
	        ShuffleMode shuffleMode = activity.getShuffleMode();
	        Playlist tempPlaylist = Podcast17070_PlaylistManager.getCurrentPlaylist();
	        if (tempPlaylist != null)
	        {
	        	activity.playlist = tempPlaylist;

	        	activity.playlist.setRepeatMode(repeatMode);
	            activity.playlist.setShuffleMode(shuffleMode);

	        	activity.attachPlaylist(activity.playlist);

	        	activity.updateListAdapter(activity.getListView());

	            if (playingThisPlaylist)
	            {
	            	activity.audioService.setPlaylist(activity.playlist);
	            	activity.audioService.syncPlaylist();
	            }

	            activity.invalidateOptionsMenu();
	        }

	        // Runs even when no playlist was handed over, so the spinner started by expandPlaylist
	        // always stops.
	        activity.hideProgress();
	    }
	    else if ("com.stream.murotal.alquran.Podcast17070.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
	    {
	    }
	    else if ("com.stream.murotal.alquran.Podcast17070.PlaylistManager.broadcast.ERROR".equals(action))
	    {
	        String status = intent.getStringExtra("com.stream.murotal.alquran.PlaylistManager.extra.STATUS");
	        if (status != null)
	        {
	            PlaylistStatus theStatus;
	            try
	            {
	                // An unknown status name makes valueOf throw, and the broadcast is then
	                // ignored.
	                theStatus = PlaylistStatus.valueOf(status);
	            }
	            catch (IllegalArgumentException e)
	            {
	                return;
	            }
	
	            switch (theStatus)
	            {
	                // Only an expansion error stops the spinner; other errors leave the screen as
	                // it is.
	                case ERROR_EXPANDING:
	                {
	                	activity.hideProgress();
	                	break;
	                }
	                default:
	                {
	                	break;
	                }
	            }
	        }
	    }
	}
}
