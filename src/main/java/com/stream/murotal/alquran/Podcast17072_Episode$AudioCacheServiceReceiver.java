/*
 * Reacts to cache-service broadcasts for the episode screen it was built with. onReceive matches
 * the intent action, then checks that the broadcast concerns this screen: LOADED by its cache file
 * name, the other actions by comparing a URI extra with episode.getCurrentUrl(). Matching
 * broadcasts refresh the status text, the download progress bar and the download menu. A finished
 * or already-cached download can also start playback through episode.startAudioService. All state
 * lives on the episode, whose package-visible fields the receiver reads and writes directly.
 */
package com.stream.murotal.alquran;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

public class Podcast17072_Episode$AudioCacheServiceReceiver extends
		BroadcastReceiver {
	/**
	 * Screen whose fields and methods every branch reads and updates; set once by the constructor.
	 */
	final Podcast17072_Episode episode;
	
	
	public Podcast17072_Episode$AudioCacheServiceReceiver(
			Podcast17072_Episode episode) {
		super();
		this.episode = episode;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// A loaded cache file matters only when it is the file the episode screen saves in onStop,
		// so cache loads under any other name are ignored.
		if ("com.stream.murotal.alquran.AudioCache.broadcast.LOADED".equals(action)) {
			String fileName = intent
					.getStringExtra("com.stream.murotal.alquran.extra.FILENAME");
			if ((fileName != null)
					&& (fileName.equals("Podcast17072_cache.dat"))) {
				episode.updateDownloadMenu();
			}
		} else {
			if ("com.stream.murotal.alquran.AudioCache.broadcast.DOWNLOADING".equals(action)) {
				String fileName = intent
						.getStringExtra("com.stream.murotal.alquran.extra.FROM_URI");
				// A null or empty URI never matches, so a broadcast without a source URI leaves
				// the screen unchanged.
				if ((fileName != null) && (fileName.length() > 0)
						&& (fileName.equals(episode.getCurrentUrl()))) {
					episode.updateDownloadMenu();
				}
			} else {
				// Finished downloads and requests for files already cached are handled alike: hide
				// the progress bar, refresh the menu, then either play or mark the track as
				// downloaded.
				if (("com.stream.murotal.alquran.AudioCache.broadcast.DOWNLOADED".equals(action))
						|| ("com.stream.murotal.alquran.AudioCache.broadcast.ALREADY_IN_CACHE"
								.equals(action))) {
					String fileName = intent
							.getStringExtra("com.stream.murotal.alquran.extra.FROM_URI");
					if ((fileName != null) && (fileName.length() > 0)
							&& (fileName.equals(episode.getCurrentUrl()))) {
						// The bar is looked up lazily and kept on the episode, because no earlier
						// broadcast may have found it yet.
						if (episode.downloadProgress == null) {
							episode.downloadProgress = (ProgressBar) episode
									.findViewById(R.id.download_progress);
						}
						if (episode.downloadProgress != null) {
							episode.downloadProgress.setVisibility(View.GONE);
						}
						episode.updateDownloadMenu();

						boolean autoplay = intent.getBooleanExtra(
								"com.stream.murotal.alquran.extra.AUTOPLAY", false);

						if (autoplay) {
							// Play request aimed at AudioService; it carries the episode's track
							// index and player type 2, the value the playback-state receiver
							// filters on.
							Intent intent2 = new Intent(
									"com.stream.murotal.alquran.audio.action.PLAY",
									(Uri) null,
									episode.getApplicationContext(),
									AudioService.class);

							episode.showStatus(CacheState.PLAYING);

							// The new state is recorded in the cache under the URI. When a bound
							// audio service reports a position other than -1, putObjectWithFlag
							// stores that position with it; otherwise putObject keeps only the
							// state.
							if ((episode.audioCacheService != null)
									&& (episode.playlist != null)) {

								int position = -1;
								if (episode.audioService != null) {
									position = episode.audioService.getPosition();
								}
								if (position != -1) {
									episode.audioCacheService
											.putObjectWithFlag(fileName,
													position, CacheState.PLAYING);
								} else {
									episode.audioCacheService.putObject(
											fileName, CacheState.PLAYING);
								}
							}

							intent2.putExtra("com.stream.murotal.alquran.extra.TRACK_INDEX",
									episode.currentTrackIndex);
							intent2.putExtra("com.stream.murotal.alquran.extra.PLAYER_TYPE",
									2);
							// startAudioService starts the service and binds it only if the screen
							// is not yet bound.
							episode.startAudioService(intent2);
						} else {
							episode.showStatus(CacheState.DOWNLOADED);
							if ((episode.audioCacheService != null)
									&& (episode.playlist != null)) {
								int position = -1;
								if (episode.audioService != null) {
									position = episode.audioService.getPosition();
								}

								if (position != -1) {
									episode.audioCacheService
											.putObjectWithFlag(fileName,
													position,
													CacheState.DOWNLOADED);
								} else {
									episode.audioCacheService.putObject(
											fileName, CacheState.DOWNLOADED);
								}
							}
						}
					}
				} else {
					if ("com.stream.murotal.alquran.AudioCache.broadcast.DELETED".equals(action)) {
						String fileName = intent
								.getStringExtra("com.stream.murotal.alquran.extra.FROM_URI");
						if ((fileName != null) && (fileName.length() > 0)
								&& (fileName.equals(episode.getCurrentUrl()))) {
							episode.setStatusText(
									context.getString(R.string.status_deleted));
							if (episode.handler != null) {
								// Schedules a CacheReceiverRefreshRunnable built from this
								// receiver to run 4500 ms later on the episode's handler.
								episode.handler.postDelayed(
										new CacheReceiverRefreshRunnable(this),
										4500);
							}

							Toast.makeText(episode,
									context.getString(R.string.downloaded_file_deleted),
									Toast.LENGTH_LONG).show();
						}
					} else {
						if ("com.stream.murotal.alquran.AudioCache.broadcast.CANCELLED"
								.equals(action)) {
							String fileName = intent
									.getStringExtra("com.stream.murotal.alquran.extra.FROM_URI");
							if ((fileName != null) && (fileName.length() > 0)
									&& (fileName.equals(episode
											.getCurrentUrl()))) {
								episode.showStatus(CacheState.CANCELLED);
								episode.updateDownloadMenu();
							}
						} else {
							if ("com.stream.murotal.alquran.AudioCache.broadcast.ERROR"
									.equals(action)) {
								String fileName = intent
										.getStringExtra("com.stream.murotal.alquran.extra.FROM_URI");
								if ((fileName != null) && (fileName.length() > 0)
										&& (fileName.equals(episode
												.getCurrentUrl()))) {
									String errorMessage = intent
											.getStringExtra("com.stream.murotal.alquran.extra.ERROR_MESSAGE");
									// A non-empty error text from the service is shown through the
									// error_message template; otherwise the generic ERROR label is
									// shown.
									if ((errorMessage != null)
											&& (errorMessage.length() > 0)) {
										episode.setStatusText(context.getString(
												R.string.error_message, errorMessage));
									} else {
										episode.showStatus(CacheState.ERROR);
									}
									episode.updateDownloadMenu();
								}
							} else {
								if ("com.stream.murotal.alquran.AudioCache.broadcast.STATUS_CHANGE"
										.equals(action)) {
									// Unlike the other actions, a status change names the track in
									// the FILE extra rather than FROM_URI.
									String fileName = intent
											.getStringExtra("com.stream.murotal.alquran.extra.FILE");
									if ((fileName != null)
											&& (fileName.length() > 0)
											&& (fileName.equals(episode
													.getCurrentUrl()))) {
										String status = intent
												.getStringExtra("com.stream.murotal.alquran.extra.STATUS");
										if (status != null) {
											// The STATUS extra must be a CacheState constant name;
											// valueOf throws IllegalArgumentException for any
											// other string.
											CacheState cacheState = CacheState
													.valueOf(status);
											episode.showStatus(cacheState);
											episode.updateDownloadMenu();
										}
									}
								}
							}
						}
					}
				}
			}
		}
	}
	
		
}
