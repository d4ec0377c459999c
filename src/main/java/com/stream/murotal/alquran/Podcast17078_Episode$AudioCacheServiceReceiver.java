/*
 * Turns audio-cache broadcasts into updates on the episode screen it holds. It branches on the
 * broadcast action, and most branches act only when the intent's FROM_URI extra equals the
 * episode's current uri, so events for other tracks are ignored. It calls back into the episode
 * for the status text, the download menu items and the download progress bar. On a finished
 * download it also records the new CacheState for the url in the episode's cache service and, when
 * the AUTOPLAY extra is set, starts playback of the shown track through AudioService.
 */
package com.stream.murotal.alquran;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

public class Podcast17078_Episode$AudioCacheServiceReceiver extends BroadcastReceiver {
	final Podcast17078_Episode episode;

	public Podcast17078_Episode$AudioCacheServiceReceiver(final Podcast17078_Episode episode) {
		this.episode = episode;
	}

	@Override
	public void onReceive(final Context context, final Intent intent) {
		final String action = intent.getAction();
		if ("com.stream.murotal.alquran.AudioCache.broadcast.LOADED".equals(action)) {
			final String filename = intent.getStringExtra("com.stream.murotal.alquran.extra.FILENAME");
			// LOADED is matched by file name rather than by url: only the load of this podcast's
			// cache file refreshes the menu, and it is the same file name the episode saves to in
			// onStop.
			if (filename != null && filename.equals("Podcast17078_cache.dat")) {
				episode.updateDownloadMenuItems();
			}
		} else if ("com.stream.murotal.alquran.AudioCache.broadcast.DOWNLOADING".equals(action)) {
			final String url = intent.getStringExtra("com.stream.murotal.alquran.extra.FROM_URI");
			if (url != null && url.length() > 0) {
				if (url.equals(episode.getCurrentUri())) {
					episode.updateDownloadMenuItems();
				}
			}
		} else if ("com.stream.murotal.alquran.AudioCache.broadcast.DOWNLOADED".equals(action) || "com.stream.murotal.alquran.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
			final String url = intent.getStringExtra("com.stream.murotal.alquran.extra.FROM_URI");
			if (url != null && url.length() > 0) {
				if (url.equals(episode.getCurrentUri())) {
					// The progress bar is looked up once and kept on the episode; the second null
					// check covers a layout without the bar.
					if (episode.downloadProgress == null) {
						episode.downloadProgress = (ProgressBar)episode.findViewById(R.id.download_progress);
					}
					if (episode.downloadProgress != null) {
						episode.downloadProgress.setVisibility(View.GONE);
					}
					episode.updateDownloadMenuItems();
					// AUTOPLAY defaults to false, so a finished download without the extra only
					// marks the url DOWNLOADED and leaves the player alone.
					if (intent.getBooleanExtra("com.stream.murotal.alquran.extra.AUTOPLAY", false)) {
						final Intent service = new Intent("com.stream.murotal.alquran.audio.action.PLAY", null, episode.getApplicationContext(), AudioService.class);
						episode.updateStatusText(CacheState.PLAYING);
						if (url != null && episode.cacheService != null && episode.playlist != null) {
							// A position of -1 stands for no bound audio service; the state is
							// then stored without a position through putObject instead of
							// putObjectWithFlag.
							final int position = episode.audioService != null ? episode.audioService.getPosition() : -1;
							if (position != -1) {
								episode.cacheService.putObjectWithFlag(url, position, CacheState.PLAYING);
							} else {
								episode.cacheService.putObject(url, CacheState.PLAYING);
							}
						}

						service.putExtra("com.stream.murotal.alquran.extra.TRACK_INDEX", episode.currentTrackIndex);
						// Player type 2 is the value the episode sends with every play request,
						// and the one AudioServiceReceiver requires before it reacts to a state
						// change.
						service.putExtra("com.stream.murotal.alquran.extra.PLAYER_TYPE", 2);
						episode.startAndBindService(service);
					} else {
						episode.updateStatusText(CacheState.DOWNLOADED);
						if (url != null && episode.cacheService != null && episode.playlist != null) {
							final int position = episode.audioService != null ? episode.audioService.getPosition() : -1;
							if (position != -1) {
								episode.cacheService.putObjectWithFlag(url, position, CacheState.DOWNLOADED);
							} else {
								episode.cacheService.putObject(url, CacheState.DOWNLOADED);
							}
						}
					}
				}
			}
		} else if ("com.stream.murotal.alquran.AudioCache.broadcast.DELETED".equals(action)) {
			final String url = intent.getStringExtra("com.stream.murotal.alquran.extra.FROM_URI");
			if (url != null && url.length() > 0) {
				if (url.equals(episode.getCurrentUri())) {
					episode.setStatusText(context.getString(R.string.status_deleted));
					if (episode.handler != null) {
						// The deleted status stays on screen until ClearStatusTask runs 4500 ms
						// later; without a handler it is never cleared from here.
						episode.handler.postDelayed(new ClearStatusTask(this), 4500);
					}
					Toast.makeText(episode, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
				}
			}
		} else if ("com.stream.murotal.alquran.AudioCache.broadcast.CANCELLED".equals(action)) {
			final String url = intent.getStringExtra("com.stream.murotal.alquran.extra.FROM_URI");
			if (url != null && url.length() > 0) {
				if (url.equals(episode.getCurrentUri())) {
					episode.updateStatusText(CacheState.CANCELLED);
					episode.updateDownloadMenuItems();
				}
			}
		} else if ("com.stream.murotal.alquran.AudioCache.broadcast.ERROR".equals(action)) {
			final String url = intent.getStringExtra("com.stream.murotal.alquran.extra.FROM_URI");
			if (url != null && url.length() > 0) {
				if (url.equals(episode.getCurrentUri())) {
					final String errorMessage = intent.getStringExtra("com.stream.murotal.alquran.extra.ERROR_MESSAGE");
					if (errorMessage != null && errorMessage.length() > 0) {
						// A non-empty error message from the broadcast is shown through the
						// error_message format and takes the place of the generic ERROR label.
						episode.setStatusText(context.getString(R.string.error_message, errorMessage));
					} else {
						episode.updateStatusText(CacheState.ERROR);
					}
					episode.updateDownloadMenuItems();
				}
			}
		} else if ("com.stream.murotal.alquran.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
			// Unlike the other branches, this one matches the FILE extra, not FROM_URI, against
			// the current uri.
			final String file = intent.getStringExtra("com.stream.murotal.alquran.extra.FILE");
			if (file != null && file.length() > 0) {
				if (file.equals(episode.getCurrentUri())) {
					final String status = intent.getStringExtra("com.stream.murotal.alquran.extra.STATUS");
					if (status != null) {
						// The STATUS extra must be the exact name of a CacheState constant;
						// valueOf throws IllegalArgumentException for any other string.
						final CacheState state = CacheState.valueOf(status);
						episode.updateStatusText(state);
						episode.updateDownloadMenuItems();
					}
				}
			}
		}
	}
}
