/*
 * Listens for audio-cache broadcasts and reflects them on the episode screen it was built with.
 * Every action except LOADED acts only when the broadcast's URL extra equals the episode's current
 * track URL, so events for other tracks are ignored. Depending on the action, it refreshes the
 * options menu, shows a status label or message, or hides the download bar. Finished downloads
 * also record the new cache state, with the playback position when one is known. An autoplay
 * download additionally starts the audio service on the shown track. The receiver reads and writes
 * the episode's package-private fields directly.
 */
package com.stream.murotal.alquran;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

public class Podcast17079_Episode$AudioCacheServiceReceiver extends BroadcastReceiver {
    /**
     * Screen whose views and fields every branch updates; set once in the constructor.
     */
    final Podcast17079_Episode episode;

    public Podcast17079_Episode$AudioCacheServiceReceiver(Podcast17079_Episode episode) {
        this.episode = episode;
    }
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		String file;
		// LOADED is matched on the cache file name, the same name onStop saves the cache under,
		// rather than on a track URL.
		if ("com.stream.murotal.alquran.AudioCache.broadcast.LOADED".equals(action)) {
			file = intent.getStringExtra("com.stream.murotal.alquran.extra.FILENAME");
			if (file != null && file.equals("Podcast17079_cache.dat")) {
				episode.updateMenuItems();
			}
		} else if ("com.stream.murotal.alquran.AudioCache.broadcast.DOWNLOADING".equals(action)) {
			String fromUri = intent.getStringExtra("com.stream.murotal.alquran.extra.FROM_URI");
			// The length check means an empty URL never matches, so the empty string getCurrentUrl
			// returns when no track is shown cannot trigger a refresh.
			if (fromUri != null && fromUri.length() > 0 && fromUri.equals(episode.getCurrentUrl())) {
				episode.updateMenuItems();
			}
		} else if ("com.stream.murotal.alquran.AudioCache.broadcast.DOWNLOADED".equals(action) || "com.stream.murotal.alquran.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
			String fromUri = intent.getStringExtra("com.stream.murotal.alquran.extra.FROM_URI");
			if (fromUri != null && fromUri.length() > 0 && fromUri.equals(episode.getCurrentUrl())) {
				// The bar is looked up lazily and kept in the episode's field for later
				// broadcasts; it can still be null if the layout has no such view.
				if (episode.downloadProgress == null) {
					episode.downloadProgress = (ProgressBar)episode.findViewById(R.id.download_progress);
				}
				if (episode.downloadProgress != null) {
					episode.downloadProgress.setVisibility(View.GONE);
				}

				episode.updateMenuItems();
				// AUTOPLAY defaults to false, so a broadcast without the extra takes the else
				// branch and only marks the file as downloaded.
				boolean autoPlay = intent.getBooleanExtra("com.stream.murotal.alquran.extra.AUTOPLAY", false);
                if (autoPlay) {
                    Intent startServiceIntent = new Intent("com.stream.murotal.alquran.audio.action.PLAY", null, episode.getApplicationContext(), AudioService.class);
                    episode.showStatus(CacheState.PLAYING);
                    // seek stays -1 when no audio service is bound, and then only the state is
                    // stored under the URL, without a position.
                    if (fromUri != null && episode.audioCacheService != null && episode.playlist != null) {
                        int seek = -1;
                        if (episode.audioService != null) {
                            seek = episode.audioService.getPosition();
                        }
                        if (seek != -1) {
                            episode.audioCacheService.putObjectWithFlag(fromUri, seek, CacheState.PLAYING);
                        } else {
                            episode.audioCacheService.putObject(fromUri, CacheState.PLAYING);
                        }
                    }
			        // The play intent names the shown track index and player type 2;
			        // startAndBindService starts the service and binds it if it is not bound yet.
			        startServiceIntent.putExtra("com.stream.murotal.alquran.extra.TRACK_INDEX", episode.currentTrack);
			        startServiceIntent.putExtra("com.stream.murotal.alquran.extra.PLAYER_TYPE", 2);
					episode.startAndBindService(startServiceIntent);
				} else {
					// Same bookkeeping as the autoplay branch, but storing DOWNLOADED and not
					// starting playback.
					episode.showStatus(CacheState.DOWNLOADED);
                    if (fromUri != null && episode.audioCacheService != null && episode.playlist != null) {
                        int seek = -1;
                        if (episode.audioService != null) {
                            seek = episode.audioService.getPosition();
                        }
                        if (seek != -1) {
                            episode.audioCacheService.putObjectWithFlag(fromUri, seek, CacheState.DOWNLOADED);
                        } else {
                            episode.audioCacheService.putObject(fromUri, CacheState.DOWNLOADED);
                        }
                    }
				}
			}
		} else if ("com.stream.murotal.alquran.AudioCache.broadcast.DELETED".equals(action)) {
			String fromUri = intent.getStringExtra("com.stream.murotal.alquran.extra.FROM_URI");
			if (fromUri != null && fromUri.length() > 0 && fromUri.equals(episode.getCurrentUrl())) {
				episode.setStatusText(context.getString(R.string.status_deleted));
				if (episode.handler != null) {
					// The deleted text stays for 4.5 seconds before a runnable built from this
					// receiver runs on the episode's handler; nothing is posted when the handler
					// is null.
					episode.handler.postDelayed(new Podcast17079EpisodeCacheStateRunnable(this), 4500L);
				}
				Toast.makeText(episode, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
			}
		} else if ("com.stream.murotal.alquran.AudioCache.broadcast.CANCELLED".equals(action)) {
			String fromUri = intent.getStringExtra("com.stream.murotal.alquran.extra.FROM_URI");
			if (fromUri != null && fromUri.length() > 0 && fromUri.equals(episode.getCurrentUrl())) {
			    episode.showStatus(CacheState.CANCELLED);
				episode.updateMenuItems();
			}
		} else if ("com.stream.murotal.alquran.AudioCache.broadcast.ERROR".equals(action)) {
			String fromUri = intent.getStringExtra("com.stream.murotal.alquran.extra.FROM_URI");
			if (fromUri != null && fromUri.length() > 0 && fromUri.equals(episode.getCurrentUrl())) {
				String errorMessage = intent.getStringExtra("com.stream.murotal.alquran.extra.ERROR_MESSAGE");
				// A non-empty error text from the service is shown inside the error_message
				// string; a missing or empty one falls back to the generic ERROR label.
				if (errorMessage != null && errorMessage.length() > 0) {
					episode.setStatusText(context.getString(R.string.error_message, errorMessage));
				} else {
				    episode.showStatus(CacheState.ERROR);
				}
				episode.updateMenuItems();
			}
		} else if ("com.stream.murotal.alquran.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
			// STATUS_CHANGE carries the URL in the FILE extra, not FROM_URI.
			file = intent.getStringExtra("com.stream.murotal.alquran.extra.FILE");
			if (file != null && file.length() > 0 && file.equals(episode.getCurrentUrl())) {
				String statusName = intent.getStringExtra("com.stream.murotal.alquran.extra.STATUS");
				if (statusName != null) {
				    // The STATUS extra must be the exact name of a CacheState constant, since
				    // valueOf throws IllegalArgumentException for any other string.
				    CacheState status = CacheState.valueOf(statusName);
					episode.showStatus(status);
					episode.updateMenuItems();
				}
			}
		}
	}
}
