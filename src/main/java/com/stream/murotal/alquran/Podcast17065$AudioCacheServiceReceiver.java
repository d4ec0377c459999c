/*
 * Reacts to broadcasts from the cache service for the list activity it was built with, reading and
 * writing that activity's package-visible fields such as playlist, audioService and cacheLoadTask.
 * Status changes redraw the list. A finished or already-cached download whose source URI is in the
 * current playlist can start playback of that track, but only when the broadcast asked for
 * autoplay. Deletions of tracks in this playlist and cache errors appear as toasts. The activity
 * registers the receiver in onStart and unregisters it in onStop, so it only runs while the
 * activity is started.
 */
package com.stream.murotal.alquran;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.Toast;

// Receives the broadcasts of the AudioCacheService.
public class Podcast17065$AudioCacheServiceReceiver extends BroadcastReceiver {
    /**
     * The activity whose fields and methods every branch below uses; it is held for the receiver's
     * whole lifetime.
     */
    final Podcast17065 activity;

    public Podcast17065$AudioCacheServiceReceiver(Podcast17065 a) {
        activity = a;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        // The adapter reads the cache status on each redraw, so refresh the whole list.
        if ("com.stream.murotal.alquran.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
            BaseAdapter a = (BaseAdapter)activity.getListAdapter();
            if (a != null) {
                a.notifyDataSetChanged();
            }
        } else if ("com.stream.murotal.alquran.AudioCache.broadcast.DOWNLOADED".equals(action) ||
            "com.stream.murotal.alquran.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
            // A missing or empty source URI cannot be matched to a track, so the broadcast is
            // ignored.
            String from = intent.getStringExtra(
                "com.stream.murotal.alquran.extra.FROM_URI");
            if (from != null && from.length() > 0) {
                int pos = -1;
                if (activity.playlist != null) {
                    // Maps the downloaded URI back to a playlist position; indexOfUri gives -1
                    // when this playlist does not contain it, for example when the download was
                    // started from another playlist.
                    pos = activity.playlist.indexOfUri(from);
                }
                if (pos != -1) {
                    // AUTOPLAY defaults to false, so a plain download only updates state; the
                    // activity's Download and Play intent sets it to true.
                    boolean autoPlay = intent.getBooleanExtra(
                        "com.stream.murotal.alquran.extra.AUTOPLAY", false);
                    if (autoPlay) {
                        // Hands the activity's playlist to the bound service first, so the
                        // TRACK_INDEX sent below refers to this list; when the service is not
                        // bound this is skipped, but the play intent is still sent.
                        if (activity.audioService != null) {
                            activity.audioService.setPlaylist(activity.playlist);
                            activity.audioService.syncPlaylist();
                            activity.audioService.setUserInitiated(true);
                        }
    
                        Intent intent2 = new Intent("com.stream.murotal.alquran.audio.action.PLAY", null, 
                            activity, AudioService.class);
                        intent2.putExtra("com.stream.murotal.alquran.extra.TRACK_INDEX", pos);
                        intent2.putExtra("com.stream.murotal.alquran.extra.PLAYER_TYPE", 2);

                        // The PLAY intent goes through startService whether or not the service is
                        // bound; startAudioService then binds it, unless a bind is already
                        // requested.
                        activity.startService(intent2);
    
                        activity.startAudioService();
                    }
                }
            }
        } else if ("com.stream.murotal.alquran.AudioCache.broadcast.DELETED".equals(action)) {
            String from = intent.getStringExtra(
                "com.stream.murotal.alquran.extra.FROM_URI");
            if (from != null && from.length() > 0) {
                if (activity.playlist != null &&
                    activity.playlist.indexOfUri(from) != -1) {
                    Toast.makeText(activity,
                        R.string.downloaded_file_deleted,
                        Toast.LENGTH_LONG).show();
                }
            }
        } else if ("com.stream.murotal.alquran.AudioCache.broadcast.LOADED".equals(action)) {
            String filename = intent.getStringExtra(
                "com.stream.murotal.alquran.extra.FILENAME");
            // Only this podcast's cache file starts a reload; LOADED broadcasts for any other file
            // are ignored.
            if (filename != null && filename.equals("Podcast17065_cache.dat")) {
                // A new task is created on each LOADED broadcast and replaces the previous
                // reference; onStop cancels whichever one is current.
                activity.cacheLoadTask = new CacheRefreshTask2(activity);
                if (activity.cacheLoadTask != null) {
                    activity.cacheLoadTask.execute();
                }
                BaseAdapter a = (BaseAdapter)activity.getListAdapter();
                if (a != null) {
                    a.notifyDataSetChanged();
                }
            }
        } else if ("com.stream.murotal.alquran.AudioCache.broadcast.CANCELLED".equals(action)) {
            // Nothing to do here.
        } else if ("com.stream.murotal.alquran.AudioCache.broadcast.ERROR".equals(action)) {
            String errorMessage = intent.getStringExtra(
                "com.stream.murotal.alquran.extra.ERROR_MESSAGE");
            // Empty messages are dropped rather than shown as a blank toast.
            if (errorMessage != null && errorMessage.length() > 0) {
                Toast.makeText(activity,
                    errorMessage, Toast.LENGTH_LONG).show();
            }
        }
    }
}
