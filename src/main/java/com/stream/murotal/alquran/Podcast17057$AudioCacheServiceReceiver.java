/*
 * Handles broadcasts from the audio cache service for the list activity it was built with; that
 * activity registers it in onStart and unregisters it in onStop. Status changes and loads of this
 * activity's cache file redraw the list through its adapter. A finished or already cached download
 * that carries the autoplay extra passes the activity's playlist to the audio service and starts
 * the matching track. Deleting a file that belongs to the current playlist shows a toast, and so
 * does a cache error that comes with a message.
 */
package com.stream.murotal.alquran;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.Toast;

public class Podcast17057$AudioCacheServiceReceiver extends BroadcastReceiver {
    /**
     * Activity whose playlist, services and list adapter these branches read and act on. It is
     * held for as long as the receiver lives.
     */
    final Podcast17057 activity;
    
    public Podcast17057$AudioCacheServiceReceiver(Podcast17057 activity) {
        super();
        this.activity = activity;
    }
    
    @Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
        if ("com.stream.murotal.alquran.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
            // cache status has changed
			BaseAdapter adapter = (BaseAdapter)this.activity.getListAdapter();
			// No adapter exists until updateListAdapter has installed one, so a status broadcast
			// that arrives earlier changes nothing.
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
        } else if ("com.stream.murotal.alquran.AudioCache.broadcast.DOWNLOADED".equals(action) 
		|| "com.stream.murotal.alquran.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
			// The extra holds the track URI, and a missing or empty value skips the branch. The
			// value -1 means no match, and it is also used here when no playlist is loaded.
			String path = intent.getStringExtra("com.stream.murotal.alquran.extra.FROM_URI");
			if (path != null && path.length() > 0) {
				int index = this.activity.playlist != null ? this.activity.playlist.indexOfUri(path) : -1;
				// Only downloads flagged for autoplay start playback. Sent as an intent, the
				// DOWNLOAD_AND_PLAY menu entry sets AUTOPLAY to true and the plain DOWNLOAD entry
				// sets it to false.
				if (index != -1 && intent.getBooleanExtra("com.stream.murotal.alquran.extra.AUTOPLAY", false)) {
					// A bound service gets the playlist first, so TRACK_INDEX refers to this
					// playlist's order. If the service is unbound, the play intent is still sent
					// and bindPlayerService then connects to it.
					if (this.activity.audioService != null) {
						this.activity.audioService.setPlaylist(this.activity.playlist);
						this.activity.audioService.syncPlaylist();
						this.activity.audioService.setUserInitiated(true);
					}
					Intent playIntent = new Intent(
                        "com.stream.murotal.alquran.audio.action.PLAY", null, 
                        this.activity, AudioService.class
                    );
					playIntent.putExtra("com.stream.murotal.alquran.extra.TRACK_INDEX", index);
					playIntent.putExtra("com.stream.murotal.alquran.extra.PLAYER_TYPE", 2);
					this.activity.startService(playIntent);
					this.activity.bindPlayerService();
				}
			}

        } else if ("com.stream.murotal.alquran.AudioCache.broadcast.DELETED".equals(action)) {
			String message = intent.getStringExtra("com.stream.murotal.alquran.extra.FROM_URI");
			if (message != null && message.length() > 0) {
				// The toast appears only if the deleted URI belongs to a track in the playlist
				// currently shown.
				if (this.activity.playlist != null && this.activity.playlist.indexOfUri(message) != -1) {
                    // the deleted path is in the playlist
    				Toast.makeText(this.activity, R.string.downloaded_file_deleted, 
                        Toast.LENGTH_LONG).show();
				}
			} 
        } else if ("com.stream.murotal.alquran.AudioCache.broadcast.LOADED".equals(action)) {
			// audio cache has been loaded
            String path = intent.getStringExtra("com.stream.murotal.alquran.extra.FILENAME");
            // Only the load of this activity's own cache file counts. It starts the task from
            // startCacheTask and redraws the rows so their download states show.
            if (path != null && path.equals("Podcast17057_cache.dat")) {
				this.activity.startCacheTask();
				BaseAdapter adapter = (BaseAdapter)this.activity.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
            }
            
        } else if ("com.stream.murotal.alquran.AudioCache.broadcast.CANCELLED".equals(action)) {
			// a download has been cancelled
        } else if ("com.stream.murotal.alquran.AudioCache.broadcast.ERROR".equals(action)) {
            // A long toast shows only when the service supplied a non-empty message.
            String errorText = intent.getStringExtra("com.stream.murotal.alquran.extra.ERROR_MESSAGE");
            if (errorText != null && errorText.length() > 0) {
               Toast.makeText(this.activity, errorText, Toast.LENGTH_LONG).show();
            }
        }
    }
}
