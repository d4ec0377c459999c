/*
 * Turns broadcasts from the audio cache service into updates on the Podcast17059 list screen,
 * which registers this receiver in onStart and unregisters it in onStop. Status changes and loads
 * of this podcast's cache file redraw the list. A finished or already-cached download of a track
 * in the current playlist can start playback when the broadcast asks for it. Deletions and error
 * messages raise toasts. Each branch reads and changes the activity's package-visible fields, such
 * as playlist and audioService, directly.
 */
package com.stream.murotal.alquran;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.Toast;

/***************************************************************************
 * This class implements the handlers for results sent back by broadcasts from the {@link AudioCacheService}.
 **************************************************************************/
public class Podcast17059$AudioCacheServiceReceiver
		extends
			BroadcastReceiver {
	/**
	 * Screen whose list, playlist and audio service each broadcast acts on; fixed at construction.
	 */
	final Podcast17059 activity;

	public Podcast17059$AudioCacheServiceReceiver(final Podcast17059 activity) { this.activity = activity; }

	@Override
	public void onReceive(final Context context, final Intent intent) {
		Podcast17059 activity = this.activity;
		final String action = intent.getAction();
		if ("com.stream.murotal.alquran.AudioCache.broadcast.STATUS_CHANGE".equals(action)) { //$NON-NLS-1$
			// refresh the list to show the changed cache status
			BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		} else if ("com.stream.murotal.alquran.AudioCache.broadcast.DOWNLOADED".equals(action) //$NON-NLS-1$
				|| "com.stream.murotal.alquran.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) { //$NON-NLS-1$
			// Both download outcomes carry the source URI; a missing or empty URI ends handling
			// here.
			final String fromUri = intent.getStringExtra("com.stream.murotal.alquran.extra.FROM_URI"); //$NON-NLS-1$
			if ((fromUri != null) && (fromUri.length() > 0)) {
				// Stays -1 when there is no playlist or the URI is not in it, which blocks
				// autoplay below.
				int playIndex = -1;
				if (activity.playlist != null) {
					playIndex = activity.playlist.indexOfUri(fromUri);
				}
				// Playback starts only for a track of this screen's playlist and only when the
				// broadcast's AUTOPLAY extra is true; a missing extra counts as false.
				if ((playIndex != -1) && intent.getBooleanExtra("com.stream.murotal.alquran.extra.AUTOPLAY", false)) { //$NON-NLS-1$
					if (activity.audioService != null) {
						// A bound service is handed this playlist first, so the TRACK_INDEX sent
						// below refers to the same list.
						activity.audioService.setPlaylist(activity.playlist);
						activity.audioService.syncPlaylist();
						activity.audioService.setUserInitiated(true);
					}
					// The PLAY request goes through startService, so it is sent even when no
					// binding exists yet.
					Intent playIntent = new Intent("com.stream.murotal.alquran.audio.action.PLAY", null, activity, AudioService.class); //$NON-NLS-1$
					playIntent.putExtra("com.stream.murotal.alquran.extra.TRACK_INDEX", playIndex); //$NON-NLS-1$
					playIntent.putExtra("com.stream.murotal.alquran.extra.PLAYER_TYPE", 2); //$NON-NLS-1$
					activity.startService(playIntent);
					// Afterwards binds if no binding is active or pending, so the screen gets the
					// service reference.
					activity.startAudioService();
				}
			}
		} else if ("com.stream.murotal.alquran.AudioCache.broadcast.DELETED".equals(action)) { //$NON-NLS-1$
			final String fromUri = intent.getStringExtra("com.stream.murotal.alquran.extra.FROM_URI"); //$NON-NLS-1$
			if ((fromUri != null) && (fromUri.length() > 0)) {
				// A deletion is reported only when the URI belongs to this screen's playlist;
				// other deletions pass silently.
				if ((activity.playlist != null) && (activity.playlist.indexOfUri(fromUri) != -1)) {
					Toast.makeText(activity, R.string.downloaded_file_deleted, Toast.LENGTH_LONG).show();
				}
			}
		} else if ("com.stream.murotal.alquran.AudioCache.broadcast.LOADED".equals(action)) { //$NON-NLS-1$
			// if the cache being loaded is the current podcast show, update the list status
			String filename = intent.getStringExtra("com.stream.murotal.alquran.extra.FILENAME"); //$NON-NLS-1$
			// Only the cache file named for this podcast triggers work; cache loads for other
			// files are ignored.
			if ((filename != null) && filename.equals("Podcast17059_cache.dat")) { //$NON-NLS-1$
				// Starts a fresh cache status task, then redraws the rows with the state known
				// now.
				activity.startCacheStatusTask();
				BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		} else if ("com.stream.murotal.alquran.AudioCache.broadcast.ERROR".equals(action)) { //$NON-NLS-1$
			String error = intent.getStringExtra("com.stream.murotal.alquran.extra.ERROR_MESSAGE"); //$NON-NLS-1$
			// A missing or empty message raises no toast.
			if ((error != null) && (error.length() > 0)) {
				Toast.makeText(activity, error, Toast.LENGTH_LONG).show();
			}
		}
	}
}
