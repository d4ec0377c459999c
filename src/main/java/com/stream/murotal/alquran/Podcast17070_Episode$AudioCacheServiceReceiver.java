/*
 * Relays cache-service broadcasts into the episode activity so its status text, download progress
 * and menu items follow the cache. Each branch is chosen by the intent action. Apart from the
 * cache-file LOADED notice, a branch acts only when the URI or file extra equals
 * episode.getCurrentUri(), so news about other tracks is dropped. The receiver reads and writes
 * the activity's state directly through its package-private methods. When a finished download
 * carries the AUTOPLAY flag, it starts playback by sending a PLAY intent through the activity's
 * startAudioService.
 */
package com.stream.murotal.alquran;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

public class Podcast17070_Episode$AudioCacheServiceReceiver extends BroadcastReceiver {

	/**
	 * Activity passed in at construction; every branch reads its current URI and updates its views
	 * through it.
	 */
	final Podcast17070_Episode episode;
	
	public Podcast17070_Episode$AudioCacheServiceReceiver(Podcast17070_Episode episode) {
		super();
		this.episode = episode;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if("com.stream.murotal.alquran.AudioCache.broadcast.LOADED".equals(action)) {
			String filename = intent.getStringExtra("com.stream.murotal.alquran.extra.FILENAME");
			// Only a load of the same cache file name that the activity saves in onStop triggers a
			// refresh of the download items.
			if(filename != null && filename.equals("Podcast17070_cache.dat")) {
				episode.updateDownloadItems();
			}
		}
		else if("com.stream.murotal.alquran.AudioCache.broadcast.DOWNLOADING".equals(action)) {
			String uri = intent.getStringExtra("com.stream.murotal.alquran.extra.FROM_URI");
			// Null, empty or non-matching URIs are ignored, so progress for a track not on screen
			// changes nothing.
			if(uri != null && uri.length() > 0 && uri.equals(episode.getCurrentUri()))
				episode.updateDownloadItems();
		}
		else if("com.stream.murotal.alquran.AudioCache.broadcast.DOWNLOADED".equals(action)
				|| "com.stream.murotal.alquran.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
			String uri = intent.getStringExtra("com.stream.murotal.alquran.extra.FROM_URI");
			if(uri != null && uri.length() > 0
				 && uri.equals(episode.getCurrentUri())) {
				// The progress bar is hidden before the menu items are recomputed, because the
				// file is now complete.
				episode.hideDownloadProgress();
				episode.updateDownloadItems();
				// With AUTOPLAY set, the PLAYING state is saved (with the player position if the
				// audio service is bound) and a PLAY intent is sent for the shown track with
				// player type 2. That is the same type the audio receiver accepts.
				if(intent.getBooleanExtra("com.stream.murotal.alquran.extra.AUTOPLAY", false)) {
					Intent playIntent = new Intent (
						"com.stream.murotal.alquran.audio.action.PLAY",
						null,
						episode.getApplicationContext(),
						AudioService.class);
					episode.showStatus(CacheState.PLAYING);
					episode.saveCacheState(uri, CacheState.PLAYING);
					playIntent.putExtra("com.stream.murotal.alquran.extra.TRACK_INDEX", episode.currentTrack);
					playIntent.putExtra("com.stream.murotal.alquran.extra.PLAYER_TYPE", 2);
					episode.startAudioService(playIntent);
				}
				else {
					// Without AUTOPLAY the track is only marked and stored as DOWNLOADED.
					episode.showStatus(CacheState.DOWNLOADED);
					episode.saveCacheState(uri, CacheState.DOWNLOADED);
				}
			}
		}
		else if("com.stream.murotal.alquran.AudioCache.broadcast.DELETED".equals(action)) {
			String uri = intent.getStringExtra("com.stream.murotal.alquran.extra.FROM_URI");
			if(uri != null && uri.length() > 0
				 && uri.equals(episode.getCurrentUri())) {
				episode.setStatusText(context.getString(R.string.status_deleted));
				// After 4500 ms a CacheStateRefreshRunnable is posted on the activity's handler;
				// until then the deleted text stays in the status line.
				if(episode.handler != null)episode.handler.postDelayed(new CacheStateRefreshRunnable(this), 4500);
				Toast.makeText(episode, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
			}
		}
		else if("com.stream.murotal.alquran.AudioCache.broadcast.CANCELLED".equals(action)) {
			String uri = intent.getStringExtra("com.stream.murotal.alquran.extra.FROM_URI");
			if(uri != null && uri.length() > 0
				 && uri.equals(episode.getCurrentUri())) {
				episode.showStatus(CacheState.CANCELLED);
				episode.updateDownloadItems();
			}
		}
		else if("com.stream.murotal.alquran.AudioCache.broadcast.ERROR".equals(action)) {
			String uri = intent.getStringExtra("com.stream.murotal.alquran.extra.FROM_URI");
			if(uri != null && uri.length() > 0
				&& uri.equals(episode.getCurrentUri())) {
				String errorMessage = intent.getStringExtra("com.stream.murotal.alquran.extra.ERROR_MESSAGE");
				if(errorMessage != null && errorMessage.length() > 0) {
					// A non-empty error text is shown through the error_message format; a null or
					// empty one falls back to the generic ERROR label.
					episode.setStatusText(context.getString(R.string.error_message, errorMessage));
				}
				else episode.showStatus(CacheState.ERROR);
				episode.updateDownloadItems();
			}
		}
		else if("com.stream.murotal.alquran.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
			// STATUS_CHANGE names its track in the FILE extra instead of FROM_URI, but it is
			// compared with the current URI in the same way.
			String filename = intent.getStringExtra("com.stream.murotal.alquran.extra.FILE");
			if(filename != null && filename.length() > 0 
				 && filename.equals(episode.getCurrentUri())) {
				String statusName = intent.getStringExtra("com.stream.murotal.alquran.extra.STATUS");
				if(statusName != null) {
					// CacheState.valueOf throws IllegalArgumentException for a name that matches
					// no constant; a null name is already excluded above.
					CacheState cacheState = CacheState.valueOf(statusName);
					episode.showStatus(cacheState);
					episode.updateDownloadItems();
				}
			}
		}
	}	
}
