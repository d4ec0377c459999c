/*
 * Turns the audio cache service's broadcasts into updates of the list activity it was built with.
 * A status change, or the load of the activity's own cache file, redraws the list. A finished or
 * already cached download may start playing that track, and a deletion or an error is shown as a
 * toast. It reads and writes the activity's package-visible fields directly, and the activity
 * registers it in onStart and unregisters it in onStop, so it only receives broadcasts between
 * those two calls.
 */
package com.stream.murotal.alquran;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.Toast;

public class Podcast17058$AudioCacheServiceReceiver extends BroadcastReceiver {
	/**
	 * The activity whose list, playlist, service references and cache task each branch uses.
	 */
	final Podcast17058 activity;

	public Podcast17058$AudioCacheServiceReceiver(Podcast17058 sbActivity) {
		activity = sbActivity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// Cache states of rows may have changed, so the adapter redraws every visible row.
		if("com.stream.murotal.alquran.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
			BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
			if(adapter != null) {
				adapter.notifyDataSetChanged();
			}
		} else if("com.stream.murotal.alquran.AudioCache.broadcast.DOWNLOADED".equals(action)
				|| "com.stream.murotal.alquran.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
			String audioUri = intent.getStringExtra("com.stream.murotal.alquran.extra.FROM_URI");
			if(audioUri != null && audioUri.length() > 0) {
				// -1 means the URI is not in this playlist; with no playlist it stays -1 and
				// nothing plays.
				int position = -1;
				if(activity.playlist != null) {
					position = activity.playlist.indexOfUri(audioUri);
				}
				// Plays only tracks of this list, and only when the download asked for autoplay,
				// as the activity's download-and-play context item does when the cache service is
				// not bound.
				if((position != -1) && intent.getBooleanExtra("com.stream.murotal.alquran.extra.AUTOPLAY", false)) {
					// The service gets this list before the PLAY intent so that TRACK_INDEX refers
					// to positions in it.
					if(activity.audioService != null) {
						activity.audioService.setPlaylist(activity.playlist);
						activity.audioService.syncPlaylist();
						activity.audioService.setUserInitiated(true);
					}
					Intent svcIntent = new Intent("com.stream.murotal.alquran.audio.action.PLAY", null, activity, AudioService.class);
					svcIntent.putExtra("com.stream.murotal.alquran.extra.TRACK_INDEX", position);
					svcIntent.putExtra("com.stream.murotal.alquran.extra.PLAYER_TYPE", 2);
					// The intent is sent even when the service reference is still null, so
					// playback starts before any binding exists.
					activity.startService(svcIntent);
					
					// bindAudioService itself skips the bind when the activity is already bound or
					// binding.
					activity.bindAudioService();
				}
			}
		} else if("com.stream.murotal.alquran.AudioCache.broadcast.DELETED".equals(action)) {
			String uri = intent.getStringExtra("com.stream.murotal.alquran.extra.FROM_URI");
			if(uri != null && uri.length() > 0) {
				// Deletions of tracks that belong to other lists pass silently.
				if((activity.playlist != null) && (activity.playlist.indexOfUri(uri) != -1)) {
					Toast.makeText(activity, R.string.downloaded_file_deleted, Toast.LENGTH_LONG).show();
				}
			}
		} else if("com.stream.murotal.alquran.AudioCache.broadcast.LOADED".equals(action)) {
			String filename = intent.getStringExtra("com.stream.murotal.alquran.extra.FILENAME");
			// Only the load of this activity's cache file triggers a sync; loads for other lists
			// are ignored.
			if(filename != null && filename.equals("Podcast17058_cache.dat")) {
				// Replaces the stored task; onStop cancels whatever task the field holds at that
				// time.
				activity.cacheLoadTask = new CacheSyncTask(activity);
				if(activity.cacheLoadTask != null) {
					activity.cacheLoadTask.execute();
				}

				BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
				if(adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		} else if("com.stream.murotal.alquran.AudioCache.broadcast.CANCELLED".equals(action)) {
		} else if("com.stream.murotal.alquran.AudioCache.broadcast.ERROR".equals(action)) {
			String status = intent.getStringExtra("com.stream.murotal.alquran.extra.ERROR_MESSAGE");
			// A missing or empty message shows nothing.
			if((status != null) && (status.length() > 0)) {
				Toast.makeText(activity, status, Toast.LENGTH_LONG).show();
			}
		}
	}
}
