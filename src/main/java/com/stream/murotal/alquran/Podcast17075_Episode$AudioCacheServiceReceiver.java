/*
 * Updates one Podcast17075_Episode activity from broadcasts sent by the audio cache service,
 * covering its status line, its download progress bar and its download, cancel and delete menu
 * items. Every branch except LOADED acts only when the broadcast's FROM_URI or FILE extra equals
 * the activity's getCurrentUri(), so events about other tracks are dropped. LOADED checks the
 * cache file name instead. When a download finishes or is found in the cache with AUTOPLAY set,
 * the receiver records PLAYING in the cache and starts AudioService on the activity's track. It
 * reads and writes the activity's package-visible fields directly.
 */
package com.stream.murotal.alquran;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

public class Podcast17075_Episode$AudioCacheServiceReceiver extends BroadcastReceiver {
	/**
	 * The activity whose views, cache service and audio service this receiver works on; it is set
	 * once by the constructor.
	 */
	final Podcast17075_Episode activity;
	
	public Podcast17075_Episode$AudioCacheServiceReceiver(Podcast17075_Episode newActivity) {
		super();
		activity = newActivity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// The file name compared here is the one the activity passes to saveCache in onStop.
		if ("com.stream.murotal.alquran.AudioCache.broadcast.LOADED".equals(action)) {
			String groupName = intent.getStringExtra("com.stream.murotal.alquran.extra.FILENAME");
			if(groupName != null && groupName.equals("Podcast17075_cache.dat")) {
				activity.updateMenuItems();
			}
		}
		else if("com.stream.murotal.alquran.AudioCache.broadcast.DOWNLOADING".equals(action)) {
			String newUri = intent.getStringExtra("com.stream.murotal.alquran.extra.FROM_URI");
			// A null or empty URI, or one for a track other than the shown one, is ignored; each
			// branch below uses the same guard.
			if(newUri != null && newUri.length() > 0 && newUri.equals(activity.getCurrentUri())) { 
				activity.updateMenuItems();
			}
		}
		// Show the downloaded event, and show the "already in cache" event
		else if ("com.stream.murotal.alquran.AudioCache.broadcast.DOWNLOADED".equals(action)
				|| "com.stream.murotal.alquran.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
			String newUri = intent.getStringExtra("com.stream.murotal.alquran.extra.FROM_URI");
			if(newUri != null && newUri.length() > 0 && newUri.equals(activity.getCurrentUri())) { 
				
				// The bar is looked up lazily because it is first set by whichever receiver
				// reaches it first; once the download is done it is hidden.
				if(activity.downloadProgress == null)
					activity.downloadProgress = (ProgressBar)activity.findViewById(R.id.download_progress);
				if(activity.downloadProgress != null)
					activity.downloadProgress.setVisibility(View.GONE);
				
				activity.updateMenuItems();
				// A missing AUTOPLAY extra counts as false and takes the DOWNLOADED branch.
				boolean playWhenDone = intent.getBooleanExtra("com.stream.murotal.alquran.extra.AUTOPLAY", false);
				if(playWhenDone) {
					Intent playIntent = new Intent("com.stream.murotal.alquran.audio.action.PLAY", null, activity.getApplicationContext(), AudioService.class);
					activity.setStatusText(CacheState.PLAYING); // sets UI, but does not set cache value
					if(newUri != null && activity.cacheService != null && activity.playlist != null) {
						// A position of -1 means no audio service is bound, so only the state is
						// stored; otherwise the position is stored along with the PLAYING flag.
						int currentTime = activity.audioService != null ? activity.audioService.getPosition() : -1;
						if(currentTime != -1)
							activity.cacheService.putObjectWithFlag(newUri, currentTime, CacheState.PLAYING);
						else
							activity.cacheService.putObject(newUri, CacheState.PLAYING);
					}
					// PLAYER_TYPE 2 is the value AudioServiceReceiver requires before it applies
					// STATE_CHANGED broadcasts to this screen.
					playIntent.putExtra("com.stream.murotal.alquran.extra.TRACK_INDEX", activity.trackIndex);
					playIntent.putExtra("com.stream.murotal.alquran.extra.PLAYER_TYPE", 2);
					activity.startAudioService(playIntent);
				}
				else {
					// Without autoplay the UI shows DOWNLOADED, and the cache entry is written the
					// same way as in the PLAYING case.
					activity.setStatusText(CacheState.DOWNLOADED);
					if(newUri != null && activity.cacheService != null && activity.playlist != null) {
						int currentTime = activity.audioService != null ? activity.audioService.getPosition() : -1;
						if(currentTime != -1)
							activity.cacheService.putObjectWithFlag(newUri, currentTime, CacheState.DOWNLOADED);
						else
							activity.cacheService.putObject(newUri, CacheState.DOWNLOADED);
					}
				}
			}
		}
		else if("com.stream.murotal.alquran.AudioCache.broadcast.DELETED".equals(action)) {
			String newUri = intent.getStringExtra("com.stream.murotal.alquran.extra.FROM_URI");
			if(newUri != null && newUri.length() > 0 && newUri.equals(activity.getCurrentUri())) { 
				activity.showStatusMessage(context.getString(R.string.status_deleted));
				
				if(activity.handler != null) {
					// The runnable is posted 4500 ms later on the activity's main-thread handler,
					// while the deleted status message is showing.
					activity.handler.postDelayed(new EpisodeCacheReceiverRunnable(this), 4500);
				}
				
				Toast.makeText(activity, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
			}
		}
		else if("com.stream.murotal.alquran.AudioCache.broadcast.CANCELLED".equals(action)) {
			String newUri = intent.getStringExtra("com.stream.murotal.alquran.extra.FROM_URI");
			
			if(newUri != null && newUri.length() > 0 && newUri.equals(activity.getCurrentUri())) { 
				activity.setStatusText(CacheState.CANCELLED);
				activity.updateMenuItems();
			}
		}
		else if("com.stream.murotal.alquran.AudioCache.broadcast.ERROR".equals(action)) {
			String newUri = intent.getStringExtra("com.stream.murotal.alquran.extra.FROM_URI");
			if(newUri != null && newUri.length() > 0 && newUri.equals(activity.getCurrentUri())) { 
				// A non-empty error text is shown through the error_message format; a null or
				// empty one falls back to the generic ERROR label.
				String errorString = intent.getStringExtra("com.stream.murotal.alquran.extra.ERROR_MESSAGE");
				if(errorString != null && errorString.length() > 0) {
					activity.showStatusMessage(context.getString(R.string.error_message, errorString));
				}
				else {
					activity.setStatusText(CacheState.ERROR);
				}
				activity.updateMenuItems();
			}
		}
		else if("com.stream.murotal.alquran.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
			String uri = intent.getStringExtra("com.stream.murotal.alquran.extra.FILE");
			// STATUS_CHANGE carries its URI in the FILE extra, not FROM_URI, and returns early for
			// any other track.
			if(uri == null || uri.length() <= 0 || !uri.equals(activity.getCurrentUri())) {
				return;
			}
			String oldStateName = intent.getStringExtra("com.stream.murotal.alquran.extra.STATUS");
			if(oldStateName != null) {
				// valueOf needs the exact name of a CacheState constant; any other name throws
				// IllegalArgumentException.
				CacheState newState = CacheState.valueOf(oldStateName);
				activity.setStatusText(newState);
				activity.updateMenuItems();
			}
		}
	}
}
