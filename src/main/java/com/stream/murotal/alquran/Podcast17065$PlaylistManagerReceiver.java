/*
 * Applies the playlist manager's results to the activity. On LOADED and EXPANDED it takes the
 * manager's current playlist, resets repeat to OFF, keeps the activity's shuffle mode, passes the
 * list to the service and rebuilds the list view. LOADED also saves the list again, while EXPANDED
 * ends the refresh spinner. NOT_LOADED falls back to expanding from the resource arrays, and an
 * ERROR whose status is ERROR_EXPANDING also ends the spinner.
 */
package com.stream.murotal.alquran;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

// Receives the broadcasts of the playlist manager.
public class Podcast17065$PlaylistManagerReceiver extends BroadcastReceiver {
    final Podcast17065 activity;

    public Podcast17065$PlaylistManagerReceiver(Podcast17065 a) {
        activity = a;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if ("com.stream.murotal.alquran.Podcast17065.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Computed before activity.playlist is replaced, so it compares the service's list
            // with the old one; a service holding no playlist counts as a match. When true, the
            // service is given the new list below.
            boolean samePlaylist = (activity.audioService != null &&
                (activity.audioService.getPlaylist() == null
                    || activity.audioService.getPlaylist().matches(activity.playlist)));

            RepeatMode repeat = RepeatMode.OFF;
            // Read before the swap, so shuffle comes from the previous activity playlist, else
            // from the service, else SEQUENTIAL.
            ShuffleMode shuffle = activity.getShuffleMode();

            Playlist list = Podcast17065_PlaylistManager.getCurrentPlaylist();
            if (list != null) {
                activity.playlist = list;
                // Playlist was created without an Activity and RepeatMode
                activity.playlist.setRepeatMode(repeat);
                activity.playlist.setShuffleMode(shuffle);

                // Copies the service's current track into the new list and gives the list to the
                // service, unless the service holds a different, non-matching playlist; in that
                // case it returns without handing it over.
                activity.syncServicePlaylist(activity.playlist);

                // This might be necessary to correct the "+X" track counter.
                activity.populateList(activity.getListView());

                // Sends the loaded list back to the manager's SAVE action; the EXPANDED branch
                // skips this because expandPlaylist already asks the manager to save after
                // expanding.
                activity.savePlaylist();

                if (samePlaylist) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.syncPlaylist();
                }
                activity.invalidateOptionsMenu();
            }
        } else if ("com.stream.murotal.alquran.Podcast17065.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                .equals(action)) {
            activity.expandPlaylist();
        } else if ("com.stream.murotal.alquran.Podcast17065.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                .equals(action)) {
            boolean samePlaylist = (activity.audioService != null &&
                (activity.audioService.getPlaylist() == null
                    || activity.audioService.getPlaylist().matches(activity.playlist)));

            RepeatMode repeat = RepeatMode.OFF;
            ShuffleMode shuffle = activity.getShuffleMode();

            Playlist list = Podcast17065_PlaylistManager.getCurrentPlaylist();
            if (list != null) {
                activity.playlist = list;
                // Playlist was created without an Activity and RepeatMode
                activity.playlist.setRepeatMode(repeat);
                activity.playlist.setShuffleMode(shuffle);

                activity.syncServicePlaylist(activity.playlist);

                // This might be necessary to correct the "+X" track counter.
                activity.populateList(activity.getListView());

                if (samePlaylist) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.syncPlaylist();
                }
                activity.invalidateOptionsMenu();
            }
            activity.hideRefreshing();
        } else if ("com.stream.murotal.alquran.Podcast17065.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
        } else if ("com.stream.murotal.alquran.Podcast17065.PlaylistManager.broadcast.ERROR".equals(action)) {
            String statusString = intent.getStringExtra("com.stream.murotal.alquran.PlaylistManager.extra.STATUS");
            if (statusString != null) {
                // valueOf throws IllegalArgumentException for a string that is not the name of a
                // PlaylistStatus constant.
                PlaylistStatus status = PlaylistStatus.valueOf(statusString);
                switch (status) {
                    case ERROR_EXPANDING:
                        // Expansion failed, so stop the spinner that expandPlaylist started.
                        activity.hideRefreshing();
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
