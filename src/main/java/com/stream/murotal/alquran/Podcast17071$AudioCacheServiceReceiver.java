/*
 * Reacts to audio cache broadcasts for the playlist screen it was built with. A status change only
 * redraws the list. A finished or already cached download starts that track when the broadcast
 * asked for autoplay. A deletion or an error raises a toast, and a load of this screen's cache
 * file starts a fresh cache check. Downloads and deletions are matched to the screen by looking up
 * the broadcast's source URI in the current playlist, so URIs outside that playlist are ignored.
 */
package com.stream.murotal.alquran;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.Toast;

public class Podcast17071$AudioCacheServiceReceiver extends BroadcastReceiver 
	{
		/**
		 * The activity whose playlist, adapter and service fields every branch reads and changes;
		 * the receiver keeps no state of its own.
		 */
		final Podcast17071 podcast;
		
		public Podcast17071$AudioCacheServiceReceiver(final Podcast17071 podcast) 
		{
			super();
			this.podcast = podcast;
		}

		@Override
		public void onReceive(Context context, Intent intent) 
		{
			String action = intent.getAction();
			if ("com.stream.murotal.alquran.AudioCache.broadcast.STATUS_CHANGE".equals(action)) 
			{
				// Only a redraw is needed here; nothing in the playlist changes.
				BaseAdapter adapter = (BaseAdapter) 
						podcast.getListAdapter();
				if (adapter != null) 
				{
					adapter.notifyDataSetChanged();
				}
			} 
			else if ("com.stream.murotal.alquran.AudioCache.broadcast.DOWNLOADED".equals(action) || 
					"com.stream.murotal.alquran.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) 
			{
				String uriString = 
						intent.getStringExtra("com.stream.murotal.alquran.extra.FROM_URI");
				if ((uriString != null) && (uriString.length() > 0)) 
				{
					int index = -1;
					if (podcast.playlist != null) 
					{
						index = podcast.playlist.indexOfUri(uriString);
					}
					// index stays -1 when there is no playlist or the URI is not one of its items,
					// and then nothing is played.
					if (index != -1) 
					{
						// Start playing the file that was downloaded if autoplay is 
						// turned on.
						boolean autoplay = 
								intent.getBooleanExtra(
										"com.stream.murotal.alquran.extra.AUTOPLAY", 
										false);
						if (autoplay) 
						{
							if (podcast.audioService != null) 
							{
								// The service gets this playlist and is synced before the PLAY
								// intent is sent, so TRACK_INDEX refers to positions in this list.
								podcast.audioService.setPlaylist(podcast.playlist);
								podcast.audioService.syncPlaylist();
								podcast.audioService.setUserInitiated(true);
							}
							Intent playIntent =  
									new Intent("com.stream.murotal.alquran.audio.action.PLAY", null, podcast, AudioService.class);
							playIntent.putExtra("com.stream.murotal.alquran.extra.TRACK_INDEX", 
									index);
							playIntent.putExtra("com.stream.murotal.alquran.extra.PLAYER_TYPE", 2);
							podcast.startService(playIntent);
				        	// bindAudioService does nothing if a bind already exists or is
				        	// pending, so calling it after every autoplay does no harm.
				        	podcast.bindAudioService();
						}
					}
				}
			} 
			else if ("com.stream.murotal.alquran.AudioCache.broadcast.DELETED".equals(action)) 
			{
				String uriString = 
						intent.getStringExtra("com.stream.murotal.alquran.extra.FROM_URI");
				if ((uriString != null) && (uriString.length() > 0)) 
				{
					int index = -1;
					if (podcast.playlist != null) 
					{
						index = podcast.playlist.indexOfUri(uriString);
					}
					if (index != -1) 
					{
						Toast.makeText(podcast, R.string.downloaded_file_deleted, 
								Toast.LENGTH_LONG).show();
					}
				}
			}
			else if ("com.stream.murotal.alquran.AudioCache.broadcast.LOADED".equals(action)) 
			{
				String filename = intent.getStringExtra("com.stream.murotal.alquran.extra.FILENAME");
				// Only this screen's cache file triggers a new cache check; LOADED broadcasts for
				// other files are ignored.
				if ((filename != null) && filename.equals("Podcast17071_cache.dat")) 
				{
					podcast.loadTask = new CacheCheckTask2(podcast);
					if (podcast.loadTask != null) 
					{
						podcast.loadTask.execute();
					}
					
					BaseAdapter adapter = (BaseAdapter) podcast.getListAdapter();
					if (adapter != null) 
					{
						adapter.notifyDataSetChanged();
					}
				}
			}
			else if ("com.stream.murotal.alquran.AudioCache.broadcast.ERROR".equals(action)) 
			{
				String errorMessage = 
						intent.getStringExtra("com.stream.murotal.alquran.extra.ERROR_MESSAGE");
				if ((errorMessage != null) && (errorMessage.length() > 0)) 
				{
					Toast.makeText(podcast, errorMessage, Toast.LENGTH_LONG).show();
				}
			}
		}
		
	}
