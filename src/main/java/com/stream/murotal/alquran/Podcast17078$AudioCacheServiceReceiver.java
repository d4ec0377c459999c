/*
 * Turns broadcasts from the audio cache service into updates on the Podcast17078 screen it was
 * built with. Status changes and a finished cache load redraw the list. A finished or
 * already-cached download can start playback of that track, and a deletion of a playlist track
 * shows a notice. Error messages are shown as toasts. It reads and drives the activity's playlist,
 * list adapter and audioService fields, so it does useful work only while the activity keeps it
 * registered, between onStart and onStop.
 */
package com.stream.murotal.alquran;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.Toast;

/**
 * Receives messages from the audio cache service concerning changes in the
 * status of cached items.
 */
public class Podcast17078$AudioCacheServiceReceiver
	extends BroadcastReceiver	{

	final Podcast17078 activity;

	public Podcast17078$AudioCacheServiceReceiver(Podcast17078 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// A status change only needs the list redrawn; the adapter is null until the playlist has
		// first been shown.
		if ("com.stream.murotal.alquran.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
			BaseAdapter adapter = (BaseAdapter) this.activity
					.getListAdapter();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		} else if ("com.stream.murotal.alquran.AudioCache.broadcast.DOWNLOADED".equals(action)
				|| "com.stream.murotal.alquran.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
			String audioUri = intent
					.getStringExtra("com.stream.murotal.alquran.extra.FROM_URI");
			// An index of -1 drops the event, whether the activity has no playlist yet or
			// indexOfUri could not place the URI.
			if (audioUri != null && audioUri.length() > 0) {
				int index = (this.activity.playlist != null ? this.activity.playlist
						.indexOfUri(audioUri) : -1);
				if (index != -1) {
					boolean autoPlay = intent
							.getBooleanExtra(
									"com.stream.murotal.alquran.extra.AUTOPLAY",
									false);
					// Playback starts only when the download was requested with AUTOPLAY true, as
					// the download-and-play menu action does. A connected service is given the
					// current playlist first, so TRACK_INDEX refers to the same list.
					if (autoPlay) {
						if (this.activity.audioService != null) {
							this.activity.audioService.setPlaylist(this.activity.playlist);
							this.activity.audioService.syncPlaylist();
							this.activity.audioService.setUserInitiated(true);
						}

						Intent playIntent = new Intent(
								"com.stream.murotal.alquran.audio.action.PLAY", null,
								this.activity,
								AudioService.class);
						playIntent
								.putExtra(
										"com.stream.murotal.alquran.extra.TRACK_INDEX",
										index);
						playIntent
								.putExtra(
										"com.stream.murotal.alquran.extra.PLAYER_TYPE",
										2);
						this.activity.startService(playIntent);

						// Binding afterwards gets the activity a service reference even if none
						// was connected when the play request went out; bindAudioService does
						// nothing when already bound or binding.
						this.activity.bindAudioService();
					}
				}
			}
		} else if ("com.stream.murotal.alquran.AudioCache.broadcast.DELETED".equals(action)) {
			String audioUri = intent
					.getStringExtra("com.stream.murotal.alquran.extra.FROM_URI");
			if (audioUri != null && audioUri.length() > 0) {
				int index = (this.activity.playlist != null ? this.activity.playlist
						.indexOfUri(audioUri) : -1);
				if (index != -1) {
					Toast.makeText(this.activity,
									R.string.downloaded_file_deleted,
									Toast.LENGTH_LONG).show();
				}
			}
		} else if ("com.stream.murotal.alquran.AudioCache.broadcast.LOADED".equals(action)) {
			String propertiesFilename = intent
					.getStringExtra("com.stream.murotal.alquran.extra.FILENAME");
			// A LOADED broadcast may be about another cache file, so only this screen's cache file
			// triggers loadCache and a redraw.
			if (propertiesFilename != null
					&& propertiesFilename.equals("Podcast17078_cache.dat")) {
				this.activity.loadCache();
				BaseAdapter adapter = (BaseAdapter) this.activity
						.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		} else if ("com.stream.murotal.alquran.AudioCache.broadcast.CANCELLED"
				.equals(action)) {
			// nothing to do when a download is cancelled
		} else if ("com.stream.murotal.alquran.AudioCache.broadcast.ERROR"
				.equals(action)) {
			String message = intent
					.getStringExtra("com.stream.murotal.alquran.extra.ERROR_MESSAGE");
			// Null or empty messages are not shown.
			if (message != null && message.length() > 0) {
				Toast.makeText(this.activity, message, Toast.LENGTH_LONG).show();
			}
		}
	}
}
