/*
 * Reacts to broadcasts from the audio cache service on behalf of the podcast list activity it was
 * built with. A status change redraws the list rows. A finished or already-cached download of a
 * track in the current playlist starts that track, but only when the broadcast asks for autoplay.
 * Deleting a playlist track's file shows a notice, a load of this podcast's cache file starts the
 * activity's cache load task and redraws the rows, and an error shows its message. Every branch
 * works on the activity's package-visible fields and methods directly.
 */
package com.stream.murotal.alquran;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.Toast;

public class Podcast17076$AudioCacheServiceReceiver extends BroadcastReceiver {

    /**
     * Activity whose adapter, playlist and audio service the broadcasts act on; set once in the
     * constructor and never replaced.
     */
    final Podcast17076 activity;

    public Podcast17076$AudioCacheServiceReceiver(Podcast17076 outer) {
        super();
        this.activity = outer;
    }

    /**
     * A receiver registered through registerReceiver without a handler runs on the main thread, so
     * this method may touch the activity's adapter, views and toasts directly.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        String fromUri;
        String action = intent.getAction();

        // No extras are read for a status change; the whole adapter is told to redraw, because the
        // broadcast does not say which row changed.
        if ("com.stream.murotal.alquran.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
            // The adapter stays null until setupListAdapter has run, which for an expandable
            // playlist waits for the playlist manager's broadcast, so early broadcasts only skip
            // the redraw.
            BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        } else if ("com.stream.murotal.alquran.AudioCache.broadcast.DOWNLOADED".equals(action) ||
                "com.stream.murotal.alquran.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
            // DOWNLOADED and ALREADY_IN_CACHE take the same path: both identify the track by its
            // FROM_URI extra, and an empty or missing URI ends the branch.
            fromUri = intent.getStringExtra("com.stream.murotal.alquran.extra.FROM_URI");
            if (fromUri != null && fromUri.length() > 0) {
                // Stays -1 when there is no playlist or the playlist does not contain the URI, and
                // -1 blocks playback; e.g. a URI at index 4 gives position 4, which becomes the
                // TRACK_INDEX extra below.
                int position = -1;
                if (activity.playlist != null) {
                    position = activity.playlist.indexOfUri(fromUri);
                }
                // AUTOPLAY defaults to false when absent; the activity's download-and-play
                // fallback intent is one sender that sets it to true.
                if (position != -1 && intent.getBooleanExtra("com.stream.murotal.alquran.extra.AUTOPLAY", false)) {
                    // The bound service gets the activity's playlist first, so TRACK_INDEX in the
                    // play intent refers to the same list; it is marked user-initiated as
                    // playTrack does.
                    if (activity.audioService != null) {
                        activity.audioService.setPlaylist(activity.playlist);
                        activity.audioService.syncPlaylist();
                        activity.audioService.setUserInitiated(true);
                    }
                    // The PLAY intent goes out even when no service is bound, because startService
                    // creates the service if it is not running.
                    Intent serviceIntent = new Intent("com.stream.murotal.alquran.audio.action.PLAY", null, activity,
                            AudioService.class);
                    serviceIntent.putExtra("com.stream.murotal.alquran.extra.TRACK_INDEX", position);
                    serviceIntent.putExtra("com.stream.murotal.alquran.extra.PLAYER_TYPE", 2);
                    activity.startService(serviceIntent);
                    // Binds afterwards so the activity gets the service reference; bindPlayer does
                    // nothing when a bind is connected or pending.
                    activity.bindPlayer();
                }
            }
        } else if ("com.stream.murotal.alquran.AudioCache.broadcast.DELETED".equals(action)) {
            fromUri = intent.getStringExtra("com.stream.murotal.alquran.extra.FROM_URI");
            // Only files of tracks in the current playlist are reported; deletions for other URIs
            // are silently ignored.
            if (fromUri != null && fromUri.length() > 0 && activity.playlist != null
                    && activity.playlist.indexOfUri(fromUri) != -1) {
                Toast.makeText(activity, R.string.downloaded_file_deleted, Toast.LENGTH_LONG).show();
            }
        } else if ("com.stream.murotal.alquran.AudioCache.broadcast.LOADED".equals(action)) {
            String loadedFilename = intent.getStringExtra("com.stream.murotal.alquran.extra.FILENAME");
            // Only the cache file named for this podcast triggers a reload; LOADED broadcasts for
            // any other file name, or none, are ignored.
            if (loadedFilename != null && loadedFilename.equals("Podcast17076_cache.dat")) {
                // Starts a new load task and keeps its reference on the activity, where onStop can
                // cancel it.
                activity.startCacheLoadTask();
                BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        } else if ("com.stream.murotal.alquran.AudioCache.broadcast.ERROR".equals(action)) {
            String errorMessage = intent.getStringExtra("com.stream.murotal.alquran.extra.ERROR_MESSAGE");
            // A missing or empty message shows no toast.
            if (errorMessage != null && errorMessage.length() > 0) {
                Toast.makeText(activity, errorMessage, Toast.LENGTH_LONG).show();
            }
        }
    }
}
