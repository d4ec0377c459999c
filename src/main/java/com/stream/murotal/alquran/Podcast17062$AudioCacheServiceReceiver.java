/*
 * Handles broadcasts from the audio cache service for the podcast list activity, reading and
 * writing that activity's fields directly. A status change redraws the list. A finished or already
 * cached download whose URI is in the playlist, and that carries the autoplay flag, points the
 * bound audio service at the playlist and starts that track. A deletion of a playlist track or a
 * cache error is shown as a long toast. A load of this podcast's cache file starts a track-info
 * loader and redraws the list.
 */
package com.stream.murotal.alquran;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.Toast;

// Handles the audio cache service broadcasts.
public class Podcast17062$AudioCacheServiceReceiver extends BroadcastReceiver {
	final Podcast17062 podcast;
	
	public Podcast17062$AudioCacheServiceReceiver(
		Podcast17062 podcast) {
		this.podcast = podcast;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		
		if ("com.stream.murotal.alquran.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
			// The adapter is null until updateListAdapter has set it, so a status change that
			// arrives earlier is dropped.
			BaseAdapter adapter = (BaseAdapter)this.podcast.getListAdapter();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
		else if ("com.stream.murotal.alquran.AudioCache.broadcast.DOWNLOADED".equals(action) ||
				"com.stream.murotal.alquran.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
			String uri = intent.getStringExtra("com.stream.murotal.alquran.extra.FROM_URI");
			if (uri != null && uri.length() > 0) {
				int index;
				if (this.podcast.playlist != null) {
					// indexOfUri gives -1 for a URI outside this playlist, and a null playlist is
					// treated the same way, so downloads of other tracks never start playback
					// here.
					index = this.podcast.playlist.indexOfUri(uri);
				}
				else {
					index = -1;
				}
				if (index != -1 &&
					intent.getBooleanExtra("com.stream.murotal.alquran.extra.AUTOPLAY", false)) {
					// When the service is bound, it is pointed at this playlist first so the
					// TRACK_INDEX sent below refers to the same list; the PLAY intent is sent even
					// without a bound service.
					if (this.podcast.audioService != null) {
						this.podcast.audioService.setPlaylist(this.podcast.playlist);
						this.podcast.audioService.syncPlaylist();
						this.podcast.audioService.setUserInitiated(true);
					}
					
					// Start playing the downloaded track.
					Intent result = new Intent("com.stream.murotal.alquran.audio.action.PLAY", null, this.podcast, AudioService.class);
			    	result.putExtra("com.stream.murotal.alquran.extra.TRACK_INDEX", index);
					result.putExtra("com.stream.murotal.alquran.extra.PLAYER_TYPE", 2);

					this.podcast.startService(result);
					// bindAudioService does nothing while a binding is held or pending, so calling
					// it after every autoplay is harmless.
					this.podcast.bindAudioService();
				}
			}
		}
		else if ("com.stream.murotal.alquran.AudioCache.broadcast.DELETED".equals(action)) {
			String uri = intent.getStringExtra("com.stream.murotal.alquran.extra.FROM_URI");
			if (uri != null && uri.length() > 0 &&
				this.podcast.playlist != null &&
				this.podcast.playlist.indexOfUri(uri) != -1) {
				Toast.makeText(this.podcast, R.string.downloaded_file_deleted, Toast.LENGTH_LONG).show();
			}
		}
		else if ("com.stream.murotal.alquran.AudioCache.broadcast.LOADED".equals(action)) {
			String cacheFileName = intent.getStringExtra("com.stream.murotal.alquran.extra.FILENAME");
			// Only the cache file named for this podcast triggers the reload; a LOADED broadcast
			// with any other file name, or with none, is ignored.
			if (cacheFileName != null && cacheFileName.equals("Podcast17062" + "_cache" + ".dat")) {
	    		this.podcast.trackInfoLoader = new EpisodeCacheTask(this.podcast);
	        	if (this.podcast.trackInfoLoader != null) {
	    			this.podcast.trackInfoLoader.execute();
	        	}
				BaseAdapter adapter = (BaseAdapter)this.podcast.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		}
		else if ("com.stream.murotal.alquran.AudioCache.broadcast.ERROR".equals(action)) {
			String toast = intent.getStringExtra("com.stream.murotal.alquran.extra.ERROR_MESSAGE");
			if (toast != null &&
				toast.length() > 0) {
	            Toast.makeText(this.podcast, toast, Toast.LENGTH_LONG).show();
	        }
		}
	}

}
