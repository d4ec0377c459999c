/*
 * Handles playlist manager broadcasts for the list screen. A loaded or expanded playlist is
 * fetched from Podcast17068_PlaylistManager.getCurrentPlaylist rather than from the intent, gets
 * repeat OFF and the screen's shuffle mode, is synced to the audio service and shown in the list.
 * PLAYLIST_NOT_LOADED starts an expansion, and both a finished expansion and an ERROR_EXPANDING
 * status hide the refresh spinner.
 */
package com.stream.murotal.alquran;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Monitors the playlist manager for loaded, expanded and failed playlists
 */
public class Podcast17068$PlaylistManagerReceiver extends BroadcastReceiver {
    final Podcast17068 activity;

    public Podcast17068$PlaylistManagerReceiver(final Podcast17068 activity) {
        this.activity = activity;
    }


    @Override
    public void onReceive(final Context context, final Intent intent) {
        // Decides whether the service is also handed the new playlist once the list has been
        // refreshed.
        boolean doPlay = true;
        final String action = intent.getAction();

        if ("com.stream.murotal.alquran.Podcast17068.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // doPlay is true only when a service exists and it either has no playlist or plays one
            // matching the screen's previous playlist; for example a null service gives false, a
            // service with no playlist gives true, and a service playing another playlist gives
            // false and keeps it.
            if (activity.audioService == null ||
                    activity.audioService.getPlaylist() == null ||
                    activity.audioService.getPlaylist().matches(activity.playlist)) {
                doPlay = (activity.audioService != null);
            } else {
                doPlay = false;
            }

            final RepeatMode repeatMode = RepeatMode.OFF;
            // Read before the playlist field is replaced, so the previous playlist's shuffle mode
            // carries over to the new one.
            final ShuffleMode shuffleMode = activity.currentShuffleMode();
            final Playlist playlist = Podcast17068_PlaylistManager.getCurrentPlaylist();

            // A null hand-off changes nothing: no field, list or menu update happens.
            if (playlist != null) {
                activity.playlist = playlist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setShuffleMode(shuffleMode);

                /** Sync the service with the loaded playlist */
                activity.syncServicePlaylist(activity.playlist);

                activity.refreshList(activity.getListView());

                /** After we've loaded, save this playlist */
                activity.savePlaylist();

                /** If already assigned to service, sync up with service playlist */
                if (doPlay) {
                    // audioService is non-null here because doPlay can only be true when it was
                    // non-null.
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.syncPlaylist();
                }

                // Rebuilding the options menu lets onPrepareOptionsMenu recompute the "go to
                // current track" item for the new playlist.
                activity.invalidateOptionsMenu();
            }
        } else if ("com.stream.murotal.alquran.Podcast17068.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                .equals(action)) {
            /** Expand the playlist */
            activity.expandPlaylist();
        } else if ("com.stream.murotal.alquran.Podcast17068.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                .equals(action)) {
            if (activity.audioService == null ||
                    activity.audioService.getPlaylist() == null ||
                    activity.audioService.getPlaylist().matches(activity.playlist)) {
                // Same doPlay rule as for PLAYLIST_LOADED.
                doPlay = (activity.audioService != null);
            } else {
                doPlay = false;
            }

            final RepeatMode repeatMode = RepeatMode.OFF;
            final ShuffleMode shuffleMode = activity.currentShuffleMode();
            final Playlist playlist = Podcast17068_PlaylistManager.getCurrentPlaylist();

            if (playlist != null) {
                activity.playlist = playlist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setShuffleMode(shuffleMode);

                /** Sync the service with the expanded playlist */
                activity.syncServicePlaylist(activity.playlist);

                activity.refreshList(activity.getListView());

                if (doPlay) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.syncPlaylist();
                }

                activity.invalidateOptionsMenu();
            }

            // Runs whether or not a playlist was handed over, so the spinner started by
            // expandPlaylist always stops here.
            activity.hideRefreshProgress();
        } else if ("com.stream.murotal.alquran.Podcast17068.PlaylistManager.broadcast.PLAYLIST_SAVED"
                .equals(action)) {
        } else if ("com.stream.murotal.alquran.Podcast17068.PlaylistManager.broadcast.ERROR".equals(action)) {
            final String statusString =
                    intent.getStringExtra("com.stream.murotal.alquran.PlaylistManager.extra.STATUS");
            // Skipping null matters because Enum.valueOf throws NullPointerException on a null
            // name.
            if (statusString != null) {
                final PlaylistStatus status;

                try {
                    status = PlaylistStatus.valueOf(statusString);
                } catch (final IllegalArgumentException e) {
                    // An unknown status name ends handling quietly instead of crashing the
                    // receiver.
                    return;
                }

                // Only ERROR_EXPANDING has an effect; every other status is ignored.
                switch (status) {
                    case ERROR_EXPANDING:
                        activity.hideRefreshProgress();
                        break;

                    default:
                        break;
                }
            }
        }
    }
}
