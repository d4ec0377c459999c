/*
 * Reacts to cache-service broadcasts for the list activity, which registers it in onStart and
 * unregisters it in onStop. Status changes and a reloaded cache file redraw the list. A finished
 * or already-cached download may start playback of that track, and deletions and errors become
 * toasts. It reads and writes the activity's package-visible fields (playlist, audioService)
 * directly, so a null playlist or an unbound service just skips the step that needs it.
 */
package com.stream.murotal.alquran;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.Toast;

public class Podcast17063$AudioCacheServiceReceiver extends BroadcastReceiver {
	/**
	 * Owning activity; its fields are read and changed directly from onReceive.
	 */
	final Podcast17063 activity;

	public Podcast17063$AudioCacheServiceReceiver(Podcast17063 podcast1) {
		this.activity = podcast1;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		String s1;
		BaseAdapter baseadapter;
		int i;
		String s;
		
		if ("com.stream.murotal.alquran.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
			// getListAdapter stays null until bindListAdapter has run, so the redraw happens only
			// once an adapter exists.
			baseadapter = (BaseAdapter)activity.getListAdapter();
			
			if (baseadapter != null) {
				baseadapter.notifyDataSetChanged();
			}
		} else if ("com.stream.murotal.alquran.AudioCache.broadcast.DOWNLOADED".equals(action) || 
				"com.stream.murotal.alquran.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
			s1 = intent.getStringExtra("com.stream.murotal.alquran.extra.FROM_URI");
			if (s1 != null && s1.length() > 0) {

				if (activity.playlist != null) {
						// Maps the downloaded URI back to a track index of this list; -1 means the
						// file is not in this list, and then nothing plays.
						i = activity.playlist.indexOfUri(s1);
				} else {
						i = -1;
				}
				
				// The activity's DOWNLOAD_AUDIO fallback intent sets AUTOPLAY to true and
				// CACHE_AUDIO sets it to false; a missing extra counts as false.
				if (i != -1 && intent.getBooleanExtra("com.stream.murotal.alquran.extra.AUTOPLAY", false)) {
					
					if (activity.audioService != null) {
						// The player gets this list before the PLAY intent, so TRACK_INDEX i
						// refers to this list and not to whatever the player held before.
						activity.audioService.setPlaylist(activity.playlist);
						activity.audioService.syncPlaylist();
						activity.audioService.setUserInitiated(true);
					}

					Intent intent2 = new Intent
							("com.stream.murotal.alquran.audio.action.PLAY", null, this.activity, AudioService.class);
					intent2.putExtra("com.stream.murotal.alquran.extra.TRACK_INDEX", i);
					intent2.putExtra("com.stream.murotal.alquran.extra.PLAYER_TYPE", 2);

					// The PLAY intent starts the service; startAudioService then binds to it
					// unless a bind is already done or pending.
					this.activity.startService(intent2);
					this.activity.startAudioService();
				}

			}

		} else { 
		if ("com.stream.murotal.alquran.AudioCache.broadcast.DELETED".equals(action)) {
			
			s = intent.getStringExtra("com.stream.murotal.alquran.extra.FROM_URI");
			if (s != null && s.length() > 0) {

				// Warns only when the deleted file belongs to a track of this list.
				if (activity.playlist != null &&  activity.playlist.indexOfUri(s) != -1) {
						
						Toast.makeText(this.activity, R.string.downloaded_file_deleted, Toast.LENGTH_LONG).show();
				}
			}

		} else if ("com.stream.murotal.alquran.AudioCache.broadcast.LOADED".equals(action)) {
			s = intent.getStringExtra("com.stream.murotal.alquran.extra.FILENAME");
			
			// Only the cache file with this exact name triggers a reload of cache state; any other
			// file name is ignored.
			if (s != null && s.equals("Podcast17063_cache.dat")) {
				this.activity.startCacheLoadTask();
				baseadapter = (BaseAdapter)activity.getListAdapter();
				
				if (baseadapter != null) {
					baseadapter.notifyDataSetChanged();
				}
			}
		} else if ("com.stream.murotal.alquran.AudioCache.broadcast.CANCELLED".equals(action));
		else if ("com.stream.murotal.alquran.AudioCache.broadcast.ERROR".equals(action) && (s = intent.getStringExtra("com.stream.murotal.alquran.extra.ERROR_MESSAGE")) != null && s.length() > 0) {
				// The message comes straight from the broadcast; null and empty messages were
				// filtered out in the condition, so no blank toast appears.
				Toast.makeText(this.activity, s, Toast.LENGTH_LONG).show();
	
		}
		}
		}
	
}
