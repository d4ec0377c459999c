/*
 * Turns AudioCache broadcasts into updates on the episode screen that created this receiver. Most
 * actions carry the track in FROM_URI and are dropped unless it equals the screen's current URI,
 * so events for other episodes change nothing. LOADED matches a cache file name instead, and
 * STATUS_CHANGE uses the FILE extra. On a match the receiver updates the status text, the download
 * progress bar and the download menu through the activity's package-level methods and static
 * helpers. A finished download with AUTOPLAY set also records PLAYING in the cache and starts
 * AudioService on the shown track.
 */
package com.stream.murotal.alquran;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

public class Podcast17074_Episode$AudioCacheServiceReceiver extends BroadcastReceiver {

	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// LOADED is matched on the cache file name, which is the same name onStop saves the cache
		// under, not on a track URI.
		if ("com.stream.murotal.alquran.AudioCache.broadcast.LOADED".equals(action)) {
			String filename = intent.getStringExtra("com.stream.murotal.alquran.extra.FILENAME");
			if (filename != null && filename.equals("Podcast17074_cache.dat"))
				episode.updateDownloadMenu();
		} else if ("com.stream.murotal.alquran.AudioCache.broadcast.DOWNLOADING".equals(action)) {
			String uri = intent.getStringExtra("com.stream.murotal.alquran.extra.FROM_URI");
			if (uri != null && uri.length() > 0 && uri.equals(episode.getCurrentUri()))
				episode.updateDownloadMenu();
		} else if ("com.stream.murotal.alquran.AudioCache.broadcast.DOWNLOADED".equals(action)
				|| "com.stream.murotal.alquran.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
			String uri = intent.getStringExtra("com.stream.murotal.alquran.extra.FROM_URI");
			// DOWNLOADED and ALREADY_IN_CACHE share one path: the progress bar is hidden, and
			// AUTOPLAY decides between starting playback and only marking the file DOWNLOADED.
			if (uri != null && uri.length() > 0 && uri.equals(episode.getCurrentUri())) {
				Podcast17074_Episode.hideDownloadProgress(episode);
				episode.updateDownloadMenu();
				if (intent.getBooleanExtra("com.stream.murotal.alquran.extra.AUTOPLAY", false)) {
					// The PLAY intent carries the same TRACK_INDEX and PLAYER_TYPE 2 extras that
					// playTrack sends, but no SEEK_TO.
					Intent playIntent = new Intent("com.stream.murotal.alquran.audio.action.PLAY", null,
							episode.getApplicationContext(), AudioService.class);
					Podcast17074_Episode.showCacheState(episode, CacheState.PLAYING);
					// storeCacheState stores the state together with the service's position when
					// the audio service is bound, and the state alone otherwise.
					Podcast17074_Episode.storeCacheState(episode, uri, CacheState.PLAYING);
					playIntent.putExtra("com.stream.murotal.alquran.extra.TRACK_INDEX", episode.currentTrack);
					playIntent.putExtra("com.stream.murotal.alquran.extra.PLAYER_TYPE", 2);
					Podcast17074_Episode.startPlayback(episode, playIntent);
				} else {
					Podcast17074_Episode.showCacheState(episode, CacheState.DOWNLOADED);
					Podcast17074_Episode.storeCacheState(episode, uri, CacheState.DOWNLOADED);
				}
			}
		} else if ("com.stream.murotal.alquran.AudioCache.broadcast.DELETED".equals(action)) {
			String uri = intent.getStringExtra("com.stream.murotal.alquran.extra.FROM_URI");
			if (uri != null && uri.length() > 0 && uri.equals(episode.getCurrentUri())) {
				episode.setStatusText(context.getString(R.string.status_deleted));
				if (episode.handler != null) {
					// A follow-up runnable is posted 4.5 s after the deleted status is shown.
					episode.handler.postDelayed(new EpisodeReceiverRunnable(this), 4500L);
				}
				Toast.makeText(episode, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
			}
		} else if ("com.stream.murotal.alquran.AudioCache.broadcast.CANCELLED".equals(action)) {
			String uri = intent.getStringExtra("com.stream.murotal.alquran.extra.FROM_URI");
			if (uri != null && uri.length() > 0 && uri.equals(episode.getCurrentUri())) {
				Podcast17074_Episode.showCacheState(episode, CacheState.CANCELLED);
				episode.updateDownloadMenu();
			}
		} else if ("com.stream.murotal.alquran.AudioCache.broadcast.ERROR".equals(action)) {
			String uri = intent.getStringExtra("com.stream.murotal.alquran.extra.FROM_URI");
			if (uri != null && uri.length() > 0 && uri.equals(episode.getCurrentUri())) {
				String errorMessage = intent.getStringExtra("com.stream.murotal.alquran.extra.ERROR_MESSAGE");
				// An empty or missing message falls back to the generic ERROR label shown by
				// showStatus.
				if (errorMessage != null && errorMessage.length() > 0) {
					episode.setStatusText(context.getString(R.string.error_message, errorMessage));
				} else {
					Podcast17074_Episode.showCacheState(episode, CacheState.ERROR);
				}
				episode.updateDownloadMenu();
			}
		} else if ("com.stream.murotal.alquran.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
			// STATUS_CHANGE names the track in the FILE extra instead of FROM_URI.
			String file = intent.getStringExtra("com.stream.murotal.alquran.extra.FILE");
			if (file != null && file.length() > 0 && file.equals(episode.getCurrentUri())) {
				String status = intent.getStringExtra("com.stream.murotal.alquran.extra.STATUS");
				if (status != null) {
					// STATUS must be the exact name of a CacheState constant, because Enum.valueOf
					// throws IllegalArgumentException for any other text.
					CacheState cachestate = CacheState.valueOf(status);
					Podcast17074_Episode.showCacheState(episode, cachestate);
					episode.updateDownloadMenu();
				}
			}
		}
	}

	/**
	 * The screen whose views and services every branch reads; the activity passes itself in when
	 * onStart registers this receiver.
	 */
	final Podcast17074_Episode episode;

	public Podcast17074_Episode$AudioCacheServiceReceiver(Podcast17074_Episode episode) {
		super();
		this.episode = episode;
	}
}
