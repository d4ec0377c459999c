/*
 * Applies results from the playlist manager service to the podcast list activity. A loaded or
 * expanded playlist, read from the manager's static current playlist, becomes the activity's
 * playlist with repeat off and the activity's shuffle order, is handed to the audio service, and
 * rebuilds the list; a loaded one is also saved back. A failed load falls back to expanding from
 * the resource arrays, and a finished expansion or an expansion error hides the refresh spinner.
 * Whether to push the list to the service again is decided before the activity's playlist field is
 * replaced.
 */
package com.stream.murotal.alquran;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast17076$PlaylistManagerReceiver extends BroadcastReceiver {

    /**
     * Activity whose playlist, adapter and service the results update; set once in the
     * constructor.
     */
    final Podcast17076 activity;

    public Podcast17076$PlaylistManagerReceiver(Podcast17076 outer) {
        super();
        this.activity = outer;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Becomes true only when a service is bound and either has no playlist yet or holds one
        // matching the activity's previous playlist; only then is the new list forced onto the
        // service after the list is rebuilt.
        boolean playAfterSync = false;
        String action = intent.getAction();
        if ("com.stream.murotal.alquran.Podcast17076.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // This test must run before activity.playlist is replaced below, because it compares
            // the service's list with the playlist shown until now.
            if (activity.audioService != null &&
                    (activity.audioService.getPlaylist() == null
                            || activity.audioService.getPlaylist().matches(activity.playlist))) {
                playAfterSync = true;
            }
            // Repeat is reset to OFF on every load, while the shuffle order comes from
            // getPlaybackOrder, which still reads the old playlist at this point.
            RepeatMode repeatMode = RepeatMode.OFF;
            ShuffleMode shuffleMode = activity.getPlaybackOrder();
            Playlist newPlaylist = Podcast17076_PlaylistManager.getCurrentPlaylist();
            // A null current playlist leaves the activity unchanged; nothing is synced, rebuilt or
            // saved.
            if (newPlaylist != null) {
                activity.playlist = newPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setShuffleMode(shuffleMode);
                // syncServicePlaylist can leave the service alone when it plays an unrelated list;
                // setupListAdapter afterwards restores the saved scroll position and may start
                // track 0 if pendingPlaylistSync is set.
                activity.syncServicePlaylist(activity.playlist);
                activity.setupListAdapter(activity.getListView());
                // A freshly loaded list is sent back through the manager's SAVE action under the
                // same file name.
                activity.savePlaylist();
                if (playAfterSync) {
                    // audioService is known to be non-null here, since playAfterSync required it.
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.syncPlaylist();
                }
                // The options menu is rebuilt because the "go to current track" item's visibility
                // depends on the new playlist.
                activity.invalidateOptionsMenu();
            }
        } else if ("com.stream.murotal.alquran.Podcast17076.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                .equals(action)) {
            // No usable saved playlist: expandPlaylist builds a trackless list, asks the manager
            // to fill it, and shows the refresh spinner.
            activity.expandPlaylist();
        } else if ("com.stream.murotal.alquran.Podcast17076.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                .equals(action)) {
            // Same test as in the load branch, again taken before the playlist field changes.
            if (activity.audioService != null &&
                    (activity.audioService.getPlaylist() == null
                            || activity.audioService.getPlaylist().matches(activity.playlist))) {
                playAfterSync = true;
            }
            RepeatMode repeatMode = RepeatMode.OFF;
            ShuffleMode shuffleMode = activity.getPlaybackOrder();
            Playlist newPlaylist = Podcast17076_PlaylistManager.getCurrentPlaylist();
            if (newPlaylist != null) {
                activity.playlist = newPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setShuffleMode(shuffleMode);
                activity.syncServicePlaylist(activity.playlist);
                activity.setupListAdapter(activity.getListView());
                if (playAfterSync) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.syncPlaylist();
                }
                activity.invalidateOptionsMenu();
            }
            // The spinner is hidden even when no expanded playlist came back, so it cannot stay on
            // after a finished expansion.
            activity.hideRefreshing();
        } else if ("com.stream.murotal.alquran.Podcast17076.PlaylistManager.broadcast.ERROR".equals(action)) {
            String errorStatus = intent.getStringExtra("com.stream.murotal.alquran.PlaylistManager.extra.STATUS");
            if (errorStatus != null) {
                // valueOf throws IllegalArgumentException when STATUS is not the name of a
                // PlaylistStatus constant.
                PlaylistStatus status = PlaylistStatus.valueOf(errorStatus);
                switch (status) {
                // Only an expansion error ends the spinner; all other error statuses fall to the
                // default case and change nothing.
                case ERROR_EXPANDING:
                    activity.hideRefreshing();
                    break;
                default:
                    break;
                }
            }
        }
    }
}
