/*
 * Keeps the episode screen in step with the audio cache's broadcasts: downloads finishing, files
 * deleted, cancelled, failing or changing state. Every branch except LOADED first requires the
 * broadcast's URL to equal episode.getCurrentUrl(), so news about other tracks is ignored. A
 * matching broadcast updates the activity's status text, download bar and menu items through its
 * package-private fields and methods. A finished download can also start playback by sending a
 * PLAY intent for the shown track.
 */
package com.stream.murotal.alquran;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

/**
 * Holds the activity it was built with and writes straight into that activity's fields, so it
 * belongs registered only while the activity is started; onStart registers it and onStop
 * unregisters it.
 */
public class Podcast17073_Episode$AudioCacheServiceReceiver extends BroadcastReceiver {
	final Podcast17073_Episode episode;

	public Podcast17073_Episode$AudioCacheServiceReceiver(final Podcast17073_Episode episode) {
		super();
		this.episode = episode;
	}

	@Override
	public void onReceive(final Context context, final Intent intent) {
		final String action = intent.getAction();
		if ("com.stream.murotal.alquran.AudioCache.broadcast.LOADED".equals(action)) {
			final String fileName = intent.getStringExtra("com.stream.murotal.alquran.extra.FILENAME");
			// Reacts only to the cache file name that onStop saves under, so a load of any other
			// cache file leaves the menu alone.
			if (fileName != null && fileName.equals("Podcast17073_cache.dat")) {
				episode.refreshMenuItems();
			}
        } else if ("com.stream.murotal.alquran.AudioCache.broadcast.DOWNLOADING".equals(action)) {
        	final String fromUri = intent.getStringExtra("com.stream.murotal.alquran.extra.FROM_URI");
        	// A missing or empty URL never matches. getCurrentUrl returns an empty string when no
        	// playlist is loaded, so nothing happens before a playlist exists.
        	if (fromUri != null && fromUri.length() > 0 && fromUri.equals(episode.getCurrentUrl())) {
        		episode.refreshMenuItems();
        	}
        } else if ("com.stream.murotal.alquran.AudioCache.broadcast.DOWNLOADED".equals(action) || "com.stream.murotal.alquran.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
        	final String fromUri = intent.getStringExtra("com.stream.murotal.alquran.extra.FROM_URI");
        	if (fromUri != null && fromUri.length() > 0 && fromUri.equals(episode.getCurrentUrl())) {
    			// The bar is looked up once and kept in the activity's field; if the layout has no
    			// such view the field stays null and hiding is skipped.
    			if (episode.downloadProgress == null) {
    	        	episode.downloadProgress = (ProgressBar) episode.findViewById(R.id.download_progress);
    	        }
    	        if (episode.downloadProgress != null) {
    	        	episode.downloadProgress.setVisibility(View.GONE);
    	        }
				episode.refreshMenuItems();
				// AUTOPLAY defaults to false, so a broadcast without it only marks the file as
				// downloaded.
				boolean autoplay = intent.getBooleanExtra("com.stream.murotal.alquran.extra.AUTOPLAY", false);
        		if (autoplay) {
        			final Intent startIntent = new Intent("com.stream.murotal.alquran.audio.action.PLAY", null, episode.getApplicationContext(), AudioService.class);
        			episode.setStatusText(CacheState.PLAYING);
        			if (fromUri != null && episode.audioCacheService != null && episode.playlist != null) {
        				// -1 stands for no known position and is used when the player service is
        				// not bound; then the state is stored without a time. Example: a player at
        				// 42000 ms stores PLAYING with 42000 for this URL.
        				int currentTime = episode.audioService != null ? episode.audioService.getPosition() : -1;
        				if (currentTime != -1) {
        					episode.audioCacheService.putObjectWithFlag(fromUri, currentTime, CacheState.PLAYING);
        				} else {
        					episode.audioCacheService.putObject(fromUri, CacheState.PLAYING);
        				}
        			}
        			// Sends this screen's track index with player type 2, the same pair
        			// playWithMode sends, and goes through startAudioIntent so the player gets
        			// bound if it is not bound yet.
        			startIntent.putExtra("com.stream.murotal.alquran.extra.TRACK_INDEX", episode.trackIndex);
        			startIntent.putExtra("com.stream.murotal.alquran.extra.PLAYER_TYPE", 2);
        		
        			episode.startAudioIntent(startIntent);
        		} else {
        			episode.setStatusText(CacheState.DOWNLOADED);
        			if (fromUri != null && episode.audioCacheService != null && episode.playlist != null) {
        				int currentTime = episode.audioService != null ? episode.audioService.getPosition() : -1;
        				if (currentTime != -1) {
        					episode.audioCacheService.putObjectWithFlag(fromUri, currentTime, CacheState.DOWNLOADED);
        				} else {
        					episode.audioCacheService.putObject(fromUri, CacheState.DOWNLOADED);
        				}
        			}
        		}
        	}
        } else if ("com.stream.murotal.alquran.AudioCache.broadcast.DELETED".equals(action)) {
        	String fromUri = intent.getStringExtra("com.stream.murotal.alquran.extra.FROM_URI");
			if (fromUri != null && fromUri.length() > 0 && fromUri.equals(episode.getCurrentUrl())) {
				episode.setStatusMessage(context.getString(R.string.status_deleted));
	            if (episode.handler != null) {
	            	// The deleted message stays on screen for 4500 ms before
	            	// AudioCacheReceiverUpdater runs on the activity's handler with this receiver.
	            	episode.handler.postDelayed(new AudioCacheReceiverUpdater(this), 4500);
	            }

				Toast.makeText(episode, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
			}
        } else if ("com.stream.murotal.alquran.AudioCache.broadcast.CANCELLED".equals(action)) {
        	String fromUri = intent.getStringExtra("com.stream.murotal.alquran.extra.FROM_URI");
			if (fromUri != null && fromUri.length() > 0 && fromUri.equals(episode.getCurrentUrl())) {
				episode.setStatusText(CacheState.CANCELLED);
				episode.refreshMenuItems();
			}
        } else if ("com.stream.murotal.alquran.AudioCache.broadcast.ERROR".equals(action)) {
        	String fromUri = intent.getStringExtra("com.stream.murotal.alquran.extra.FROM_URI");
			if (fromUri != null && fromUri.length() > 0 && fromUri.equals(episode.getCurrentUrl())) {
				final String errorMessage = intent.getStringExtra("com.stream.murotal.alquran.extra.ERROR_MESSAGE");
				// A non-empty error text is shown inside the error_message string; a missing or
				// empty one falls back to the generic ERROR label.
				if (errorMessage != null && errorMessage.length() > 0) {
					episode.setStatusMessage(context.getString(R.string.error_message, errorMessage));
				} else {				
					episode.setStatusText(CacheState.ERROR);
				}
				episode.refreshMenuItems();
			}
        } else if ("com.stream.murotal.alquran.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
        	// This action carries the URL in the FILE extra rather than FROM_URI.
        	final String fromUri = intent.getStringExtra("com.stream.murotal.alquran.extra.FILE");
        	if (fromUri != null && fromUri.length() > 0 && fromUri.equals(episode.getCurrentUrl())) {
        		String cacheStateString = intent.getStringExtra("com.stream.murotal.alquran.extra.STATUS");
	        	if (cacheStateString != null) {
	        		// The STATUS extra must be the exact name of a CacheState constant; valueOf
	        		// throws IllegalArgumentException for any other name.
	        		final CacheState cacheState = CacheState.valueOf(cacheStateString); 
	        		episode.setStatusText(cacheState);
	        		episode.refreshMenuItems();
	        	}
        	}
        }
	}

}
