/*
 * Turns broadcasts from the audio cache service into updates of the episode screen: status text,
 * download progress bar, menu items and the cache state stored for a uri. Apart from LOADED, which
 * is keyed by cache file name, each branch first compares the uri or file extra with the uri of
 * the track on screen, so events for other tracks are ignored. When a download finishes or the
 * file is already cached, the AUTOPLAY extra decides between two paths: start playback of the
 * visible track at once through the audio service, or only show and store the track as DOWNLOADED.
 * All changes go through the episode activity passed to the constructor.
 */
package com.stream.murotal.alquran;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

public class Podcast17069_Episode$AudioCacheServiceReceiver extends BroadcastReceiver {

	/**
	 * Activity whose views and cache state this receiver updates; assigned once in the constructor
	 * and used by every branch.
	 */
	final Podcast17069_Episode episode;

	public Podcast17069_Episode$AudioCacheServiceReceiver(Podcast17069_Episode activity) {
		episode = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {

		final String action = intent.getAction();
		// LOADED carries a cache file name rather than a uri, and only the episode's own cache
		// file triggers a menu refresh.
		if ("com.stream.murotal.alquran.AudioCache.broadcast.LOADED".equals(action)) {
			String filename = intent.getStringExtra("com.stream.murotal.alquran.extra.FILENAME");
			if (filename != null && filename.equals("Podcast17069_cache.dat")) {
				// update the menu items for the current track
				episode.refreshMenuItems();
			}
		}
		else if ("com.stream.murotal.alquran.AudioCache.broadcast.DOWNLOADING".equals(action)) {
			String uri = intent.getStringExtra("com.stream.murotal.alquran.extra.FROM_URI");
			// Null and empty uris are skipped before the comparison, so a broadcast without this
			// extra never counts as the visible track.
			if (uri != null && uri.length() > 0 && uri.equals(episode.getCurrentUri())) {
				episode.refreshMenuItems();
			}
		}
		else if ("com.stream.murotal.alquran.AudioCache.broadcast.DOWNLOADED".equals(action) || "com.stream.murotal.alquran.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
			String uri = intent.getStringExtra("com.stream.murotal.alquran.extra.FROM_URI");
			if (uri != null && uri.length() > 0 && uri.equals(episode.getCurrentUri())) {
				Podcast17069_Episode.hideDownloadProgress(episode);
				episode.refreshMenuItems();
				// Autoplay builds a PLAY intent for the visible track with player type 2, shows
				// and stores PLAYING for the uri, then starts and, if needed, binds the audio
				// service through startAudio.
				if (intent.getBooleanExtra("com.stream.murotal.alquran.extra.AUTOPLAY", false)) {
					Intent i = new Intent("com.stream.murotal.alquran.audio.action.PLAY", null, episode.getApplicationContext(), AudioService.class);
					Podcast17069_Episode.showStatus(episode, CacheState.PLAYING);
					Podcast17069_Episode.storeCacheState(episode, uri, CacheState.PLAYING);
					i.putExtra("com.stream.murotal.alquran.extra.TRACK_INDEX", episode.trackIndex);
					i.putExtra("com.stream.murotal.alquran.extra.PLAYER_TYPE", 2);
					Podcast17069_Episode.startAudio(episode, i);
				}
				else {
					// Without autoplay the uri is shown and stored as DOWNLOADED; storeCacheState
					// also saves the player position when the audio service is bound.
					Podcast17069_Episode.showStatus(episode, CacheState.DOWNLOADED);
					Podcast17069_Episode.storeCacheState(episode, uri, CacheState.DOWNLOADED);
				}
			}
		}
		else if ("com.stream.murotal.alquran.AudioCache.broadcast.DELETED".equals(action)) {
			String uri = intent.getStringExtra("com.stream.murotal.alquran.extra.FROM_URI");
			if (uri != null && uri.length() > 0 && uri.equals(episode.getCurrentUri())) {
				episode.setStatusText(context.getString(R.string.status_deleted));
				if (episode.handler != null) {
					// Schedules EpisodeCacheRefreshTask, built with this receiver, 4500 ms later
					// on the activity's handler; the deleted text set above shows until then.
					episode.handler.postDelayed(new EpisodeCacheRefreshTask(this), 4500);
				}
				Toast.makeText(episode, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
			}
		}
		else if ("com.stream.murotal.alquran.AudioCache.broadcast.CANCELLED".equals(action)) {
			String uri = intent.getStringExtra("com.stream.murotal.alquran.extra.FROM_URI");
			if (uri != null && uri.length() > 0 && uri.equals(episode.getCurrentUri())) {
				Podcast17069_Episode.showStatus(episode, CacheState.CANCELLED);
				episode.refreshMenuItems();
			}			
		}
		else if ("com.stream.murotal.alquran.AudioCache.broadcast.ERROR".equals(action)) {
			String uri = intent.getStringExtra("com.stream.murotal.alquran.extra.FROM_URI");
			if (uri != null && uri.length() > 0 && uri.equals(episode.getCurrentUri())) {
				String errorMessage = intent.getStringExtra("com.stream.murotal.alquran.extra.ERROR_MESSAGE");
				// A non-empty message from the service is shown through the error_message format
				// string; a missing or empty one falls back to the generic ERROR label.
				if (errorMessage != null && errorMessage.length() > 0) {
					episode.setStatusText(context.getString(R.string.error_message, errorMessage));
				}
				else {
					Podcast17069_Episode.showStatus(episode, CacheState.ERROR);
				}
				episode.refreshMenuItems();
			}
		}
		else if ("com.stream.murotal.alquran.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
			String file = intent.getStringExtra("com.stream.murotal.alquran.extra.FILE");
			// STATUS_CHANGE names the track in the FILE extra rather than FROM_URI, but it is
			// compared with the same current uri.
			if (file != null && file.length() > 0 && file.equals(episode.getCurrentUri())) {
				String status = intent.getStringExtra("com.stream.murotal.alquran.extra.STATUS");
				if (status != null) {
					// valueOf throws IllegalArgumentException if the status string is not the
					// exact name of a CacheState constant.
					CacheState state = CacheState.valueOf(status);
					Podcast17069_Episode.showStatus(episode, state);
					episode.refreshMenuItems();
				}
			}			
		}
	}
}
