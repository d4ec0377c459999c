/*
 * Turns audio cache broadcasts into updates of the owning episode screen. onReceive branches on
 * the intent action. Every branch except LOADED reads a track URI extra and acts only when it
 * equals episode.getCurrentFile(), so broadcasts about other tracks are ignored. Depending on the
 * action it refreshes the download menu, sets the status line, hides the progress bar or stores
 * the new cache state. For a finished download flagged for autoplay, it starts playback through
 * the episode.
 */
package com.stream.murotal.alquran;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

public class Podcast17061_Episode$AudioCacheServiceReceiver extends BroadcastReceiver {

	/**
	 * The activity whose views and cache state every branch updates; it is set once by the
	 * constructor.
	 */
	final Podcast17061_Episode episode;
	
	public Podcast17061_Episode$AudioCacheServiceReceiver(Podcast17061_Episode episode) {
		this.episode = episode;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		
		// LOADED carries a cache file name rather than a track URI, and only the name the episode
		// passes to saveCache in onStop triggers a menu refresh.
		if ("com.stream.murotal.alquran.AudioCache.broadcast.LOADED".equals(action)) {
			String fileName = intent.getStringExtra("com.stream.murotal.alquran.extra.FILENAME");
			if (fileName != null && fileName.equals("Podcast17061_cache.dat")) {
				episode.updateDownloadMenu();
			}
		} else if ("com.stream.murotal.alquran.AudioCache.broadcast.DOWNLOADING".equals(action)) {
			String fromUri = intent.getStringExtra("com.stream.murotal.alquran.extra.FROM_URI");
			// Null and empty URIs are rejected before the comparison, so a broadcast without
			// FROM_URI never matches, even when getCurrentFile returns an empty string.
			if (fromUri != null && fromUri.length() > 0 && fromUri.equals(episode.getCurrentFile())) {
				episode.updateDownloadMenu();
			}
			
		} else if ("com.stream.murotal.alquran.AudioCache.broadcast.DOWNLOADED".equals(action) || "com.stream.murotal.alquran.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
			String fromUri = intent.getStringExtra("com.stream.murotal.alquran.extra.FROM_URI");
			
			if (fromUri !=null && fromUri.length() > 0 && fromUri.equals(episode.getCurrentFile())) {
				// A finished download and a file already in the cache are handled alike: the
				// progress bar hides and the menu refreshes before the new state is stored.
				episode.hideDownloadProgress();
				
				// update menu
				episode.updateDownloadMenu();
				
				// AUTOPLAY defaults to false, so a broadcast without it only records DOWNLOADED.
				boolean autoPlay = intent.getBooleanExtra("com.stream.murotal.alquran.extra.AUTOPLAY", false);
				
				if (autoPlay) {
		        	// Builds the same PLAY intent that the episode's own play path sends: the
		        	// shown trackIndex and player type 2, the value the service receiver later
		        	// checks in STATE_CHANGED.
		        	Intent startIntent = new Intent("com.stream.murotal.alquran.audio.action.PLAY", null, episode.getApplicationContext(), AudioService.class);
		        	
		        	// The state is shown on screen and saved in the cache, with the service
		        	// position when one exists, before playback starts.
		        	episode.setStatus(CacheState.PLAYING);
		        	episode.saveCacheStatus(fromUri, CacheState.PLAYING);

		        	startIntent.putExtra("com.stream.murotal.alquran.extra.TRACK_INDEX", episode.trackIndex);
		        	startIntent.putExtra("com.stream.murotal.alquran.extra.PLAYER_TYPE", 2);

		        	episode.startPlayback(startIntent);
				} else {
					episode.setStatus(CacheState.DOWNLOADED);
					episode.saveCacheStatus(fromUri, CacheState.DOWNLOADED);
				}
			}
			
		} else if ("com.stream.murotal.alquran.AudioCache.broadcast.DELETED".equals(action)) {
			String fromUri = intent.getStringExtra("com.stream.murotal.alquran.extra.FROM_URI");
			
			if (fromUri !=null && fromUri.length() > 0 && fromUri.equals(episode.getCurrentFile())) {
				episode.setStatusText(context.getString(R.string.status_deleted));
				// The runnable is posted 4500 ms later on the episode's handler and gets this
				// receiver rather than the episode; the toast below appears at once.
				if (episode.handler != null) {
					// clear the deleted message after a while
					episode.handler.postDelayed(new ClearStatusRunnable(this), 4500);
				}
				// display deleted message
				Toast.makeText(episode, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
			}
		
		} else if ("com.stream.murotal.alquran.AudioCache.broadcast.CANCELLED".equals(action)) {
			String fromUri = intent.getStringExtra("com.stream.murotal.alquran.extra.FROM_URI");
			
			if (fromUri !=null && fromUri.length() > 0 && fromUri.equals(episode.getCurrentFile())) {
				episode.setStatus(CacheState.CANCELLED);
				episode.updateDownloadMenu();
			}
			
		} else if ("com.stream.murotal.alquran.AudioCache.broadcast.ERROR".equals(action)) {
			String fromUri = intent.getStringExtra("com.stream.murotal.alquran.extra.FROM_URI");
			
			if (fromUri !=null && fromUri.length() > 0 && fromUri.equals(episode.getCurrentFile())) {
				
				String errorMessage = intent.getStringExtra("com.stream.murotal.alquran.extra.ERROR_MESSAGE");
				
				// A non-empty message from the service is shown inside the error_message string;
				// without one the generic ERROR label is used.
				if (errorMessage != null && errorMessage.length() > 0) {
					episode.setStatusText(context.getString(R.string.error_message, errorMessage));
				} else {
					episode.setStatus(CacheState.ERROR);
				}
				episode.updateDownloadMenu();
			}

		} else if ("com.stream.murotal.alquran.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
			// STATUS_CHANGE names the track in the FILE extra rather than in FROM_URI like the
			// other actions.
			String fromUri = intent.getStringExtra("com.stream.murotal.alquran.extra.FILE");
			if (fromUri != null && fromUri.length() > 0) {
				if (fromUri.equals(episode.getCurrentFile())) {
					String oc = intent.getStringExtra("com.stream.murotal.alquran.extra.STATUS");
					
					if (oc != null) {
						// STATUS must be the name of a CacheState constant; valueOf throws for
						// any other string.
						CacheState status = CacheState.valueOf(oc);
						
						episode.setStatus(status);
						episode.updateDownloadMenu();
					}
				}
			}
		}
	}

}
