/*
 * Reacts to cache-service broadcasts for the episode screen it was built with, and changes that
 * screen only when a broadcast concerns the track it shows. Most branches read FROM_URI and
 * compare it with episode.getCurrentFileUrl(), ignoring null or empty values. LOADED matches a
 * cache file name and STATUS_CHANGE matches its FILE extra. A finished download either starts
 * playback through the episode or records DOWNLOADED, depending on the AUTOPLAY extra.
 */
package com.stream.murotal.alquran;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

public class Podcast17071_Episode$AudioCacheServiceReceiver extends BroadcastReceiver {

		/**
		 * Screen that every branch updates; it is set once in the constructor.
		 */
		final Podcast17071_Episode episode;

		public Podcast17071_Episode$AudioCacheServiceReceiver(Podcast17071_Episode episode) {
			super();
			this.episode = episode;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			// The episode saves its cache under this same file name in onStop, so a LOADED for
			// that name refreshes the menu items, which depend on cached state.
			if("com.stream.murotal.alquran.AudioCache.broadcast.LOADED".equals(action)) {
				String filename = intent.getStringExtra("com.stream.murotal.alquran.extra.FILENAME");

				if(filename != null && filename.equals("Podcast17071_cache.dat")) {
					episode.updateMenuItems();
				}
			} else if("com.stream.murotal.alquran.AudioCache.broadcast.DOWNLOADING".equals(action)) {
				String trackUri = intent.getStringExtra("com.stream.murotal.alquran.extra.FROM_URI");

				if(trackUri != null && trackUri.length() > 0) {
					if(trackUri.equals(episode.getCurrentFileUrl())) {
						episode.updateMenuItems();
					}
				}
			} else if("com.stream.murotal.alquran.AudioCache.broadcast.DOWNLOADED".equals(action) || "com.stream.murotal.alquran.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
				String trackUri = intent.getStringExtra("com.stream.murotal.alquran.extra.FROM_URI");

				if(trackUri != null && trackUri.length() > 0) {
					// ALREADY_IN_CACHE is handled exactly like a finished download, so a request
					// for a file that is already held still updates the screen and may autoplay.
					if(trackUri.equals(episode.getCurrentFileUrl())) {
						episode.hideDownloadProgress();
						episode.updateMenuItems();

						// AUTOPLAY decides the outcome. True sends PLAY for the shown trackIndex
						// and stores PLAYING. False stores DOWNLOADED. Either stored state is what
						// resolveCacheStatus and canDownload read later.
						if(intent.getBooleanExtra("com.stream.murotal.alquran.extra.AUTOPLAY", false)) {
							Intent commandIntent = new Intent("com.stream.murotal.alquran.audio.action.PLAY", null, episode.getApplicationContext(), AudioService.class);
							episode.setStatusText(CacheState.PLAYING);
							episode.storeCacheStatus(trackUri, CacheState.PLAYING);
							commandIntent.putExtra("com.stream.murotal.alquran.extra.TRACK_INDEX", episode.trackIndex);
							commandIntent.putExtra("com.stream.murotal.alquran.extra.PLAYER_TYPE", 2);
							episode.startAudioService(commandIntent);
						} else {
							episode.setStatusText(CacheState.DOWNLOADED);
							episode.storeCacheStatus(trackUri, CacheState.DOWNLOADED);
						}
					}
				}
			} else if("com.stream.murotal.alquran.AudioCache.broadcast.DELETED".equals(action)) {
				String trackUri = intent.getStringExtra("com.stream.murotal.alquran.extra.FROM_URI");

				if(trackUri != null && trackUri.length() > 0) {
					if(trackUri.equals(episode.getCurrentFileUrl())) {
						// The deleted message is set first. The runnable posted on the episode's
						// handler runs 4500 ms later, and nothing is posted when the handler is
						// null.
						episode.setStatusMessage(context.getString(R.string.status_deleted));
						if(episode.handler != null) {
							episode.handler.postDelayed(new CacheStateRunnable2(this), 4500L);
						}

						Toast.makeText(episode, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
					}
				}
			} else if("com.stream.murotal.alquran.AudioCache.broadcast.CANCELLED".equals(action)) {
				String trackUri = intent.getStringExtra("com.stream.murotal.alquran.extra.FROM_URI");

				if(trackUri != null && trackUri.length() > 0) {
					if(trackUri.equals(episode.getCurrentFileUrl())) {
						episode.setStatusText(CacheState.CANCELLED);
						episode.updateMenuItems();
					}
				}
			} else if("com.stream.murotal.alquran.AudioCache.broadcast.ERROR".equals(action)) {
				String trackUri = intent.getStringExtra("com.stream.murotal.alquran.extra.FROM_URI");

				if(trackUri != null && trackUri.length() > 0) {
					if(trackUri.equals(episode.getCurrentFileUrl())) {
						String message = intent.getStringExtra("com.stream.murotal.alquran.extra.ERROR_MESSAGE");

						// A non-empty ERROR_MESSAGE is placed in the error_message template; a
						// missing or empty one falls back to the generic ERROR label.
						if(message != null && message.length() > 0) {
							episode.setStatusMessage(context.getString(R.string.error_message, message));
						} else {
							episode.setStatusText(CacheState.ERROR);
						}

						episode.updateMenuItems();
					}
				}
			} else if("com.stream.murotal.alquran.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
				String filename = intent.getStringExtra("com.stream.murotal.alquran.extra.FILE");

				if(filename != null && filename.length() > 0) {
					if(filename.equals(episode.getCurrentFileUrl())) {
						String statusString = intent.getStringExtra("com.stream.murotal.alquran.extra.STATUS");

						if(statusString != null) {
							// valueOf accepts only an exact CacheState constant name. Any other
							// non-null string throws IllegalArgumentException out of onReceive.
							CacheState status = CacheState.valueOf(statusString);
							episode.setStatusText(status);
							episode.updateMenuItems();
						}
					}
				}
			}
		}
	}
