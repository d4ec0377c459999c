/*
 * Reacts to the audio cache service's broadcasts on behalf of the list screen it holds.
 * Status-change and cache-loaded notices refresh the list rows. A finished or already cached
 * download of a track in the current playlist starts playback of that track when the broadcast
 * asks for autoplay. Deleting a playlist track and any error message each show a toast. The
 * receiver reads and writes the screen's package-visible fields, so it is only useful while that
 * screen has it registered, which happens between the screen's onStart and onStop.
 */
package com.stream.murotal.alquran;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.Toast;

public class Podcast17067$AudioCacheServiceReceiver extends
		BroadcastReceiver {
	final Podcast17067 activity;

	public Podcast17067$AudioCacheServiceReceiver(
			Podcast17067 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent broadcastIntent) {
		String action = broadcastIntent.getAction();
		if ("com.stream.murotal.alquran.AudioCache.broadcast.STATUS_CHANGE"
				.equals(action)) {
			// getListAdapter returns null until bindListAdapter has set an adapter, so the refresh
			// is skipped before the list is bound.
			BaseAdapter listAdapter = (BaseAdapter) activity.getListAdapter();
			if (listAdapter != null) {
				listAdapter.notifyDataSetChanged();
			}
		} else if ("com.stream.murotal.alquran.AudioCache.broadcast.DOWNLOADED".equals(action)
				|| "com.stream.murotal.alquran.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
			String fromUri = broadcastIntent.getStringExtra("com.stream.murotal.alquran.extra.FROM_URI");
			if (fromUri != null && fromUri.length() > 0) {
				// The position stays -1 when there is no playlist or the URI is not in it, so
				// broadcasts for tracks outside this playlist are ignored.
				int position = -1;
				if (activity.playlist != null)
					position = activity.playlist.indexOfUri(fromUri);
				if (position != -1) {
					boolean autoPlay = broadcastIntent.getBooleanExtra("com.stream.murotal.alquran.extra.AUTOPLAY", false);
					if (autoPlay) {
						if (activity.audioService != null) {
							// The service is handed this playlist first, so the TRACK_INDEX below
							// indexes the same list the position was found in.
							activity.audioService.setPlaylist(activity.playlist);
							activity.audioService.syncPlaylist();
							activity.audioService.setUserInitiated(true);
						}
						Intent intent = new Intent("com.stream.murotal.alquran.audio.action.PLAY",
								null, activity, AudioService.class);
						intent.putExtra("com.stream.murotal.alquran.extra.TRACK_INDEX", position);
						intent.putExtra("com.stream.murotal.alquran.extra.PLAYER_TYPE", 2);
						activity.startService(intent);
						// Binds the playback service if needed; startAudioService does nothing
						// while it is already bound or a bind is under way.
						activity.startAudioService();

					}
				}
			}
		} else if ("com.stream.murotal.alquran.AudioCache.broadcast.DELETED".equals(action)) {
			String fromUri = broadcastIntent.getStringExtra("com.stream.murotal.alquran.extra.FROM_URI");
			if (fromUri != null && fromUri.length() > 0) {
				int position = -1;
				if (activity.playlist != null)
					position = activity.playlist.indexOfUri(fromUri);
				if (position != -1) {
					Toast.makeText(activity, R.string.downloaded_file_deleted, Toast.LENGTH_LONG).show();
				}
			}
		} else if ("com.stream.murotal.alquran.AudioCache.broadcast.LOADED".equals(action)) {
			String cacheFileName = broadcastIntent.getStringExtra("com.stream.murotal.alquran.extra.FILENAME");
			if (cacheFileName != null && cacheFileName.equals("Podcast17067_cache.dat")) {
				// Only the cache file this screen uses starts a new CacheCheckTask, and the task
				// is stored in the activity so onStop can cancel it.
				activity.cacheLoadTask = new CacheCheckTask(activity);
				if (activity.cacheLoadTask != null) {
					activity.cacheLoadTask.execute();
				}
				BaseAdapter listAdapter = (BaseAdapter) activity.getListAdapter();
				if (listAdapter != null) {
					listAdapter.notifyDataSetChanged();
				}
			}
		} else if ("com.stream.murotal.alquran.AudioCache.broadcast.CANCELLED".equals(action)) {
			// nothing to do when a download is cancelled
		} else if ("com.stream.murotal.alquran.AudioCache.broadcast.ERROR".equals(action)) {
			String message = broadcastIntent.getStringExtra("com.stream.murotal.alquran.extra.ERROR_MESSAGE");
			if (message != null && message.length() > 0) {
				Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
			}
		}
	}
}
