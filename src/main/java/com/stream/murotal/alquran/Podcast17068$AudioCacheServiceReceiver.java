/*
 * Reacts to audio cache service broadcasts on behalf of the list screen it was built with. Status
 * changes and a loaded cache index redraw the list, and a finished or already cached download can
 * start playback of that track. Deletions of this playlist's tracks and error messages appear as
 * toasts. The receiver reads and writes the screen's package-visible fields (playlist,
 * audioService) directly, so it only acts usefully between the screen's onStart, which registers
 * it, and onStop, which unregisters it.
 */
package com.stream.murotal.alquran;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.Toast;

/**
 * Monitors Audio Cache Service broadcasts
 */
public class Podcast17068$AudioCacheServiceReceiver extends BroadcastReceiver {
    /**
     * Screen whose list adapter, playlist and service references every branch of onReceive works
     * on.
     */
    final Podcast17068 activity;

    public Podcast17068$AudioCacheServiceReceiver(final Podcast17068 activity) {
        this.activity = activity;
    }


    @Override
    public void onReceive(final Context context, final Intent intent) {
        final String action = intent.getAction();

        if ("com.stream.murotal.alquran.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
            // The cast assumes the list adapter is a BaseAdapter; notifyDataSetChanged makes each
            // row redraw with the cache state it shows.
            BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        } else if ("com.stream.murotal.alquran.AudioCache.broadcast.DOWNLOADED".equals(action) ||
                "com.stream.murotal.alquran.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
            final String fromUri =
                    intent.getStringExtra("com.stream.murotal.alquran.extra.FROM_URI");
            // A missing or empty FROM_URI ends handling, because there is no track to look up.
            if (fromUri != null && fromUri.length() > 0) {
                /** Find the track in the playlist */
                int position = -1;

                if (activity.playlist != null) {
                    // indexOfUri yields -1 for a URI not in this playlist, and position also stays
                    // -1 when no playlist is loaded yet, so nothing is played in either case.
                    position = activity.playlist.indexOfUri(fromUri);
                }

                /** See if we also need to autoplay this track */
                if (position != -1 &&
                        intent.getBooleanExtra("com.stream.murotal.alquran.extra.AUTOPLAY", false)) {
                    // When the service is already bound it is first given this playlist, so the
                    // TRACK_INDEX sent below points into the same list; when unbound, the PLAY
                    // intent still starts the service and bindAudioService connects afterwards.
                    if (activity.audioService != null) {
                        activity.audioService.setPlaylist(activity.playlist);
                        activity.audioService.syncPlaylist();
                        activity.audioService.setUserInitiated(true);
                    }
                    final Intent playTrackIntent =
                            new Intent("com.stream.murotal.alquran.audio.action.PLAY",
                                    null,
                                    activity,
                                    AudioService.class);
                    playTrackIntent.putExtra(
                            "com.stream.murotal.alquran.extra.TRACK_INDEX", position);
                    playTrackIntent.putExtra(
                            "com.stream.murotal.alquran.extra.PLAYER_TYPE", 2);
                    activity.startService(playTrackIntent);

                    activity.bindAudioService();
                }
            }
        } else if ("com.stream.murotal.alquran.AudioCache.broadcast.DELETED".equals(action)) {
            final String fromUri = intent.getStringExtra("com.stream.murotal.alquran.extra.FROM_URI");

            if (fromUri != null && fromUri.length() > 0) {
                // The toast only appears for URIs in this screen's playlist, so deletions from
                // other playlists stay silent.
                if (activity.playlist != null &&
                        activity.playlist.indexOfUri(fromUri) != -1) {
                    Toast.makeText(activity,
                            R.string.downloaded_file_deleted,
                            Toast.LENGTH_LONG).show();
                }
            }
        } else if ("com.stream.murotal.alquran.AudioCache.broadcast.LOADED".equals(action)) {
            final String filename = intent.getStringExtra("com.stream.murotal.alquran.extra.FILENAME");

            // Only the load of this screen's own cache file (CACHE_FILENAME) triggers a refresh;
            // LOADED broadcasts for any other file name are ignored.
            if ((filename != null) && (filename.equals(Podcast17068.CACHE_FILENAME))) {
                /** The cache index has been loaded, so refresh the list */
                activity.startCacheRefreshTask();

                /** Notify the ListView of the update */
                BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        } else if ("com.stream.murotal.alquran.AudioCache.broadcast.CANCELLED".equals(action)) {
        } else if ("com.stream.murotal.alquran.AudioCache.broadcast.ERROR".equals(action)) {
            final String errorMessage =
                    intent.getStringExtra("com.stream.murotal.alquran.extra.ERROR_MESSAGE");

            // A null or empty message shows nothing.
            if (errorMessage != null && errorMessage.length() > 0) {
                Toast.makeText(activity,
                        errorMessage, Toast.LENGTH_LONG).show();
            }
        }
    }
}
