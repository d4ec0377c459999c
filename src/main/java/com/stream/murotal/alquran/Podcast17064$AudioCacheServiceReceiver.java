/*
 * Turns cache-service broadcasts into updates on the list screen it was built for. Status changes
 * and a finished load of this screen's cache file refresh the list rows. A finished or
 * already-cached download of a track in the current playlist starts playback when the broadcast
 * asks for autoplay. Deletions of playlist tracks and any non-empty error message raise long
 * toasts. Every value it reads or changes lives on the Podcast17064 activity given to the
 * constructor, which registers the receiver in onStart and unregisters it in onStop.
 */
package com.stream.murotal.alquran;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.Toast;

public class Podcast17064$AudioCacheServiceReceiver extends BroadcastReceiver {
    
	/**
	 * Activity whose playlist, services and adapter each branch reads; set once in the constructor
	 * and never replaced.
	 */
	final Podcast17064 podcast;

	public Podcast17064$AudioCacheServiceReceiver(Podcast17064 podcast) {
		super();
		this.podcast = podcast;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		if ("com.stream.murotal.alquran.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
			// The adapter is null until setupListAdapter has run, for example while an expandable
			// playlist is still loading, so the refresh is skipped then.
			BaseAdapter adapter = (BaseAdapter)podcast.getListAdapter();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		} else if ("com.stream.murotal.alquran.AudioCache.broadcast.DOWNLOADED".equals(action)
				|| "com.stream.murotal.alquran.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
			String fromUri = intent.getStringExtra("com.stream.murotal.alquran.extra.FROM_URI");
			if ((fromUri != null) && (fromUri.length() > 0)) {
				// -1 stands for a URI that is not in the current playlist, and also covers the
				// case of no playlist at all; such broadcasts never start playback here.
				int index = -1;
				if (podcast.playlist != null) {
					index = podcast.playlist.indexOfUri(fromUri);
				} 
				if ((index != -1) && intent.getBooleanExtra("com.stream.murotal.alquran.extra.AUTOPLAY", false)) {
					// A bound player is given this playlist first, so the TRACK_INDEX sent below
					// refers to the same list. When the player is not bound, the play intent is
					// still sent and startPlayerService binds afterwards.
					if (podcast.audioService != null) {
						podcast.audioService.setPlaylist(podcast.playlist);
						podcast.audioService.syncPlaylist();
						podcast.audioService.setUserInitiated(true);
					}
					Intent intent2 = new Intent("com.stream.murotal.alquran.audio.action.PLAY", null, podcast, AudioService.class);
					intent2.putExtra("com.stream.murotal.alquran.extra.TRACK_INDEX", index);
					intent2.putExtra("com.stream.murotal.alquran.extra.PLAYER_TYPE", 2);
					podcast.startService(intent2);

					// Binds to the player only if it is neither bound nor binding; otherwise this
					// call has no effect.
					podcast.startPlayerService();
				}
			}
		} else if ("com.stream.murotal.alquran.AudioCache.broadcast.DELETED".equals(action)) {
			String fromUri = intent.getStringExtra("com.stream.murotal.alquran.extra.FROM_URI");
			// Only deletions of tracks in the current playlist produce the toast; other URIs, and
			// any URI while no playlist exists, are ignored.
			if ((fromUri != null) && (fromUri.length() > 0) && (podcast.playlist != null)
					&& (podcast.playlist.indexOfUri(fromUri) != -1)) {
				Toast.makeText(podcast, R.string.downloaded_file_deleted, Toast.LENGTH_LONG).show();
			}
		} else if ("com.stream.murotal.alquran.AudioCache.broadcast.LOADED".equals(action)) {
			String filename = intent.getStringExtra("com.stream.murotal.alquran.extra.FILENAME"); 
		    // Only a load of this screen's own cache file reloads the rows; LOADED broadcasts for
		    // other filenames are ignored.
		    if ((filename != null) && (filename.equals("Podcast17064_cache.dat"))) {
				// The new task is stored in cacheLoadTask, so onStop can cancel it.
				podcast.startCacheLoadTask();

				BaseAdapter adapter = (BaseAdapter)podcast.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
		    }
		} else if ("com.stream.murotal.alquran.AudioCache.broadcast.ERROR".equals(action)) {
			String error = intent.getStringExtra("com.stream.murotal.alquran.extra.ERROR_MESSAGE");
			// Null or empty messages are skipped, so no blank toast appears.
			if ((error != null) && (error.length() > 0)) {
				Toast.makeText(podcast, error, Toast.LENGTH_LONG).show();
			}
		}
	}
	
}
