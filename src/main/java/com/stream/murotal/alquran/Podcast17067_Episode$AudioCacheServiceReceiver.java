/*
 * Mirrors audio-cache broadcasts onto the episode screen passed to the constructor. Each branch
 * first checks that the broadcast concerns the episode on screen by comparing its FROM_URI extra
 * (or FILE, for status changes) with episode.getCurrentUrl(). It then updates the status text, the
 * download progress bar and the download menu through the episode's package-level fields and
 * methods. A finished or already-cached download also records the new state in the audio cache,
 * and when the AUTOPLAY extra is set it starts playback through the episode.
 */
package com.stream.murotal.alquran;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

public class Podcast17067_Episode$AudioCacheServiceReceiver extends BroadcastReceiver {
	/**
	 * The screen this receiver reads and writes directly, including its views, its bound services
	 * and its handler; it is fixed at construction.
	 */
	final Podcast17067_Episode episode;
	
	public Podcast17067_Episode$AudioCacheServiceReceiver(Podcast17067_Episode e) {
		episode = e;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		
		// Only a load of this podcast's own cache file refreshes the menu; loads of any other file
		// name are ignored.
		if ("com.stream.murotal.alquran.AudioCache.broadcast.LOADED".equals(action)) {
			String filename = intent.getStringExtra("com.stream.murotal.alquran.extra.FILENAME");
			
			if (filename != null && filename.equals("Podcast17067_cache.dat")) {
				episode.updateDownloadMenu();
			}
		} else if ("com.stream.murotal.alquran.AudioCache.broadcast.DOWNLOADING".equals(action)) {
			// A missing or empty URI never matches, so downloads of other episodes leave this
			// screen untouched.
			String uri = intent.getStringExtra("com.stream.murotal.alquran.extra.FROM_URI");
			
			if (uri != null && uri.length() > 0 && uri.equals(episode.getCurrentUrl())) {
				episode.updateDownloadMenu();
			}
			
		} else if ("com.stream.murotal.alquran.AudioCache.broadcast.DOWNLOADED".equals(action) || "com.stream.murotal.alquran.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
			String uri = intent.getStringExtra("com.stream.murotal.alquran.extra.FROM_URI");
			
			if (uri != null && uri.length() > 0 && uri.equals(episode.getCurrentUrl())) {
				// The progress bar is looked up lazily and kept on the episode; if the layout has
				// none, hiding it is skipped.
				if (episode.downloadProgress == null) {
					episode.downloadProgress = (ProgressBar)episode.findViewById(R.id.download_progress);
				}
				if (episode.downloadProgress != null) {
					episode.downloadProgress.setVisibility(View.GONE);
				}
				
				episode.updateDownloadMenu();
				
				// AUTOPLAY defaults to false, so only requests that asked for it start playback
				// here; DOWNLOADED and ALREADY_IN_CACHE take the same path.
				if (intent.getBooleanExtra("com.stream.murotal.alquran.extra.AUTOPLAY", false)) {
					Intent i = new Intent("com.stream.murotal.alquran.audio.action.PLAY", null, episode.getApplicationContext(), AudioService.class);
					
					episode.setStatus(CacheState.PLAYING);
					
					// The cache entry is written only when both the cache service and the playlist
					// are present. A bound audio service reporting a position other than -1 stores
					// the state with that position, e.g. 42000 gives putObjectWithFlag(uri, 42000,
					// PLAYING); with no service the state is stored alone.
					if (episode.audioCache != null && episode.playlist != null) {
						final int position = (episode.audioService != null) ? episode.audioService.getPosition() : -1;
						if (position != -1) {
							episode.audioCache.putObjectWithFlag(uri, position, CacheState.PLAYING);
						} else {
							episode.audioCache.putObject(uri, CacheState.PLAYING);
						}
					}
					
					// The track sent is the episode's current track, whose URL the check above
					// just matched.
					i.putExtra("com.stream.murotal.alquran.extra.TRACK_INDEX", episode.currentTrack);
					i.putExtra("com.stream.murotal.alquran.extra.PLAYER_TYPE", 2);
					
					episode.startPlaybackService(i);
				} else {
					// Without autoplay the screen only switches to DOWNLOADED, storing that state
					// by the same position rule as the autoplay branch.
					episode.setStatus(CacheState.DOWNLOADED);
					
					if (episode.audioCache != null && episode.playlist != null) {
						final int position = (episode.audioService != null) ? episode.audioService.getPosition() : -1;
						if (position != -1) {
							episode.audioCache.putObjectWithFlag(uri, position, CacheState.DOWNLOADED);
						} else {
							episode.audioCache.putObject(uri, CacheState.DOWNLOADED);
						}
					}
				}
			}
		} else if ("com.stream.murotal.alquran.AudioCache.broadcast.DELETED".equals(action)) {
			String uri = intent.getStringExtra("com.stream.murotal.alquran.extra.FROM_URI");
			
			if (uri != null && uri.length() > 0 && uri.equals(episode.getCurrentUrl())) {
				episode.setStatusText(context.getString(R.string.status_deleted));
				
				if (episode.handler != null) {
					// The deleted text stays until a runnable built from this receiver runs on the
					// episode's handler 4500 ms later; the toast appears at once.
					episode.handler.postDelayed(new EpisodeCacheStateRunnable(this), 4500);
				}
				
				Toast.makeText(episode, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
			}
			
		} else if ("com.stream.murotal.alquran.AudioCache.broadcast.CANCELLED".equals(action)) {
			String uri = intent.getStringExtra("com.stream.murotal.alquran.extra.FROM_URI");
			
			if (uri != null && uri.length() > 0 && uri.equals(episode.getCurrentUrl())) {
				episode.setStatus(CacheState.CANCELLED);
				episode.updateDownloadMenu();
			}
			
		} else if ("com.stream.murotal.alquran.AudioCache.broadcast.ERROR".equals(action)) {
			String uri = intent.getStringExtra("com.stream.murotal.alquran.extra.FROM_URI");
			
			if (uri != null && uri.length() > 0 && uri.equals(episode.getCurrentUrl())) {
				String message = intent.getStringExtra("com.stream.murotal.alquran.extra.ERROR_MESSAGE");
				
				// A non-empty message from the service is shown inside the error_message string;
				// otherwise the ERROR state label is shown.
				if (message != null && message.length() > 0) {
					episode.setStatusText(context.getString(R.string.error_message, message));
				} else {
					episode.setStatus(CacheState.ERROR);
				}
				
				episode.updateDownloadMenu();
			}
			
		} else if ("com.stream.murotal.alquran.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
			final String file = intent.getStringExtra("com.stream.murotal.alquran.extra.FILE");
			
			// Status changes carry the URL in the FILE extra rather than FROM_URI.
			if (file != null && file.length() > 0 && file.equals(episode.getCurrentUrl())) {
				final String status = intent.getStringExtra("com.stream.murotal.alquran.extra.STATUS");
				
				if (status != null) {
					// valueOf needs the exact name of a CacheState constant in the STATUS extra.
					CacheState state = CacheState.valueOf(status);
					
					episode.setStatus(state);
					
					episode.updateDownloadMenu();
				}
			}
		}
	}
}
