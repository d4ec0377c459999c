/*
 * Turns broadcasts from AudioCacheService into updates of the Podcast17070 screen. A status change
 * or a finished load of this screen's cache file redraws the list. A finished or already cached
 * download of a shown track can start its playback. Deleting a shown track or receiving an error
 * message raises a toast. The activity creates and registers this receiver in onStart and
 * unregisters it in onStop, so it only sees broadcasts while the screen is started, and every
 * field it reads belongs to that activity.
 */
package com.stream.murotal.alquran;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.Toast;

public class Podcast17070$AudioCacheServiceReceiver extends BroadcastReceiver{
	
	final Podcast17070	activity;

	public Podcast17070$AudioCacheServiceReceiver(Podcast17070 activity)
	{
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		Podcast17070 podcast = activity;
		
	    String action = intent.getAction();
	    // Each action is compared with the constant on the left, so an intent without an action
	    // matches no branch.
	    if ("com.stream.murotal.alquran.AudioCache.broadcast.STATUS_CHANGE".equals(action))
	    {
	        BaseAdapter adapter = (BaseAdapter) podcast.getListAdapter();
	        if (adapter != null)
	        {
	            adapter.notifyDataSetChanged();
	        }
	    }
	    else if ("com.stream.murotal.alquran.AudioCache.broadcast.DOWNLOADED".equals(action) || "com.stream.murotal.alquran.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action))
	    {
	        String filePath = intent.getStringExtra("com.stream.murotal.alquran.extra.FROM_URI");
	        if (filePath != null && filePath.length() > 0)
	        {
	            int trackIndex = -1;
	            if (podcast.playlist != null)
	            {
	                // A URI that is not in the shown playlist yields -1, so downloads started for
	                // other playlists are ignored here.
	                trackIndex = podcast.playlist.indexOfUri(filePath);
	            }
	            if (trackIndex != -1)
	            {
	                boolean autoPlay = intent.getBooleanExtra("com.stream.murotal.alquran.extra.AUTOPLAY", false);
	                if (autoPlay)
	                {
	                    // The audio service may still be unbound. The PLAY intent below starts it
	                    // anyway, and startAudioService then binds unless a bind is already under
	                    // way.
	                    if (podcast.audioService != null)
	                    {
	                        podcast.audioService.setPlaylist(podcast.playlist);
	                        podcast.audioService.syncPlaylist();
	
	                        podcast.audioService.setUserInitiated(true);
	                    }
	
	                    Intent playIntent = new Intent("com.stream.murotal.alquran.audio.action.PLAY", null, podcast, AudioService.class);
	                    playIntent.putExtra("com.stream.murotal.alquran.extra.TRACK_INDEX", trackIndex);
	                    // Player type 2 is the same value that onClick and startAudioService send.
	                    playIntent.putExtra("com.stream.murotal.alquran.extra.PLAYER_TYPE", 2);
	                    podcast.startService(playIntent);
	
	                    podcast.startAudioService();
	                }
	            }
	        }
	    }
	    else if ("com.stream.murotal.alquran.AudioCache.broadcast.DELETED".equals(action))
	    {
	        String filePath = intent.getStringExtra("com.stream.murotal.alquran.extra.FROM_URI");
	        if (filePath != null && filePath.length() > 0)
	        {
	            int trackIndex = -1;
	            if (podcast.playlist != null)
	            {
	                trackIndex = podcast.playlist.indexOfUri(filePath);
	            }
	            if (trackIndex != -1)
	            {
		            Toast.makeText(podcast, R.string.downloaded_file_deleted, Toast.LENGTH_LONG).show();
	            }
	        }
	    }
	    else if ("com.stream.murotal.alquran.AudioCache.broadcast.LOADED".equals(action))
	    {
	        final String filename = intent.getStringExtra("com.stream.murotal.alquran.extra.FILENAME");
	        // Only the load of this screen's own cache file starts a fresh CacheStateUpdateTask
	        // and redraws the list.
	        if (filename != null && filename.equals("Podcast17070_cache.dat"))
	        {
	        	podcast.startCacheLoad();
	
	            BaseAdapter adapter = (BaseAdapter) podcast.getListAdapter();
	            if (adapter != null)
	            {
	                adapter.notifyDataSetChanged();
		        }
	        }
	    }
	    else if ("com.stream.murotal.alquran.AudioCache.broadcast.CANCELLED".equals(action))
	    {
	    }
	    else if ("com.stream.murotal.alquran.AudioCache.broadcast.ERROR".equals(action))
	    {
	        String errorMessage = intent.getStringExtra("com.stream.murotal.alquran.extra.ERROR_MESSAGE");
	        // An empty or missing message shows nothing.
	        if (errorMessage != null && errorMessage.length() > 0)
	        {
	            Toast.makeText(podcast, errorMessage, Toast.LENGTH_LONG).show();
	        }
	    }
	}
}
