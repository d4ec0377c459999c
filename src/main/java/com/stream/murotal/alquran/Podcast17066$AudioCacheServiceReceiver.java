/*
 * Turns audio cache broadcasts into updates of the list activity it was built with. A status
 * change only redraws the list rows. A finished or already cached download whose uri is in the
 * activity's playlist, and that was requested with autoplay, makes the activity play that track
 * through its audio service. Deleting a track of the playlist shows a toast, loading the
 * activity's own cache file starts a cache sync, and an error with a message shows that message.
 * The receiver reads and writes the activity's playlist and audioService fields directly, and the
 * activity registers it in onStart and unregisters it in onStop.
 */
package com.stream.murotal.alquran;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.Toast;

public class Podcast17066$AudioCacheServiceReceiver extends
			BroadcastReceiver {

		/**
		 * The activity that every broadcast acts on; it is set once in the constructor.
		 */
		final Podcast17066 activity;

		public Podcast17066$AudioCacheServiceReceiver(Podcast17066 activity) {
			super();
			this.activity = activity;
		}

		@Override
		public void onReceive(final Context context,
				final Intent intent) {
			final String action = intent.getAction();
			if ("com.stream.murotal.alquran.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
				// Just notify the adapter it needs to change the icon in the list view.
				final BaseAdapter adapter;
				adapter = (BaseAdapter) activity.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.stream.murotal.alquran.AudioCache.broadcast.DOWNLOADED".equals(action)
					|| "com.stream.murotal.alquran.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
				// The cache names a download by the uri it came from, and that uri is looked up in
				// the activity's playlist to find the track to play.
				final String audioItemId = intent.getStringExtra("com.stream.murotal.alquran.extra.FROM_URI");
				if (audioItemId != null && audioItemId.length() > 0) {
					int position = -1;
					if (activity.playlist != null) {
						position = activity.playlist.indexOfUri(audioItemId);
					}
					// Example: a download of the third track, started with autoplay, gives
					// position 2, which becomes the play command's track index. Without the
					// AUTOPLAY extra, which defaults to false here, nothing plays.
					if (position != -1 && intent.getBooleanExtra("com.stream.murotal.alquran.extra.AUTOPLAY", false)) {
						if (activity.audioService != null) {
							// The index sent below was found in the activity's playlist, so that
							// playlist is handed to the service before the play command.
							activity.audioService.setPlaylist(activity.playlist);
							activity.audioService.syncPlaylist();
							activity.audioService.setUserInitiated(true);
						}
						// Tell the service to play the downloaded playlist item.
						final Intent playIntent = new Intent("com.stream.murotal.alquran.audio.action.PLAY", null, activity, AudioService.class);
						playIntent.putExtra("com.stream.murotal.alquran.extra.TRACK_INDEX", position);
						playIntent.putExtra("com.stream.murotal.alquran.extra.PLAYER_TYPE", 2);
						activity.startService(playIntent);
						// startAudioService only binds when no binding exists or is pending, so
						// this does nothing when the activity is already connected.
						activity.startAudioService();
					}
				}
			} else if ("com.stream.murotal.alquran.AudioCache.broadcast.DELETED".equals(action)) {
				final String audioItemId = intent.getStringExtra("com.stream.murotal.alquran.extra.FROM_URI");
				// Only deletions of tracks in the current playlist are reported, and the check
				// needs a non-empty uri and a loaded playlist.
				if (audioItemId != null && audioItemId.length() > 0
						&& activity.playlist != null && activity.playlist.indexOfUri(audioItemId) != -1) {
					Toast.makeText(activity, R.string.downloaded_file_deleted, Toast.LENGTH_LONG).show();
				}

			} else if ("com.stream.murotal.alquran.AudioCache.broadcast.LOADED".equals(action)) {
				// Only react to our own cache file.
				final String fileName = intent.getStringExtra("com.stream.murotal.alquran.extra.FILENAME");
				if (fileName != null && fileName.equals("Podcast17066_cache.dat")) {
					// When the cache file has loaded, a sync task starts and the rows are redrawn
					// against the loaded cache.
					activity.startCacheSync();
					final BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
			} else if (!"com.stream.murotal.alquran.AudioCache.broadcast.CANCELLED".equals(action)
					&& "com.stream.murotal.alquran.AudioCache.broadcast.ERROR".equals(action)) {
				final String errorMessage = intent.getStringExtra("com.stream.murotal.alquran.extra.ERROR_MESSAGE");
				/* If the error message is non-empty, display it. */
				if (errorMessage != null && errorMessage.length() > 0) {
					Toast.makeText(activity, errorMessage, Toast.LENGTH_LONG).show();
				}
			}
		}
		
	}
