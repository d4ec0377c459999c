package com.stream.murotal.alquran;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Handles the playlist manager broadcasts for this activity. It is registered in onStart and
 * unregistered in onStop.
 */
public class Podcast17074$PlaylistManagerReceiver extends BroadcastReceiver {
    final Podcast17074 activity;
    public Podcast17074$PlaylistManagerReceiver(Podcast17074 podcast) {
        super();
        activity = podcast;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        final String action = intent.getAction();
        if ("com.stream.murotal.alquran.Podcast17074.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {

            // check to see if the audio service should be
            // refreshed with the restored playlist
            boolean refreshAudioService =
                (activity.audioService != null) &&
                ((activity.audioService.getPlaylist() == null) ||
                    activity.audioService.getPlaylist().matches(
                            activity.playlist));

            // these properties are explicitly set on the loaded playlist
            RepeatMode repeatMode = RepeatMode.OFF;

            ShuffleMode shuffleMode = activity.getShuffleMode();

            // get the loaded playlist from the playlist manager
            Playlist currentList = Podcast17074_PlaylistManager.getCurrentPlaylist();
            // A null list leaves the current one in place.
            if (currentList != null) {

                // set the loaded playlist, repeat mode, and shuffle mode
                activity.playlist = currentList;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setShuffleMode(shuffleMode);

                // sync the audio service with the loaded playlist
                activity.syncServicePlaylist(activity.playlist);

                // update the list view
                activity.updateListAdapter(activity.getListView());

                // save the playlist
                activity.savePlaylist();

                // update the playlist in the audio player
                if (refreshAudioService) {
                    activity.audioService.setPlaylist(
                        activity.playlist);
                    activity.audioService.syncPlaylist();

                }

                // Makes the options menu run onPrepareOptionsMenu again with the new list.
                activity.invalidateOptionsMenu();
            }
        }
        // end PLAYLIST LOADED!

        else if ("com.stream.murotal.alquran.Podcast17074.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {

            // The default action is to expand the playlist
            activity.expandPlaylist();
        }
        // end PLAYLIST NOT LOADED!

        else if ("com.stream.murotal.alquran.Podcast17074.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {

            // check to see if the audio service should be
            // refreshed with the expanded playlist
            boolean refreshAudioService =
                (activity.audioService != null) &&
                ((activity.audioService.getPlaylist() == null) ||
                    activity.audioService.getPlaylist().matches(
                            activity.playlist));

            // these properties are explicitly set on the expanded playlist
            RepeatMode repeatMode = RepeatMode.OFF;

            ShuffleMode shuffleMode = activity.getShuffleMode();

            // get the expanded playlist from the playlist manager
            Playlist currentList = Podcast17074_PlaylistManager.getCurrentPlaylist();
            if (currentList != null) {

                // set the expanded playlist, repeat mode, and shuffle mode
                activity.playlist = currentList;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setShuffleMode(shuffleMode);

                // sync the audio service with the expanded playlist
                activity.syncServicePlaylist(activity.playlist);

                // update the list view
                activity.updateListAdapter(activity.getListView());

                // update the playlist in the audio player
                if (refreshAudioService) {
                    activity.audioService.setPlaylist(
                        activity.playlist);
                    activity.audioService.syncPlaylist();
                }

                activity.invalidateOptionsMenu();
            }
            // remove the progress indicator
            activity.hideRefreshProgress();
        }
        // end PLAYLIST_EXPANDED_BROADCAST!

        else if ("com.stream.murotal.alquran.Podcast17074.PlaylistManager.broadcast.ERROR".equals(action)) {

            String errorMessageId = intent.
                    getStringExtra(
                            "com.stream.murotal.alquran.PlaylistManager.extra.STATUS");
            if (errorMessageId != null) {
                PlaylistStatus errorStatus =
                    PlaylistStatus.valueOf(
                            errorMessageId);
                switch (errorStatus) {
                    case ERROR_EXPANDING : {
                        // Only ERROR_EXPANDING removes the progress indicator. Other statuses are
                        // ignored.
                        activity.hideRefreshProgress();
                        break;
                    }
                    default : {
                        break;
                    }
                } // end switch (errorStatus)
            } // end if (errorMessageId !=null)
        }
        // end ERROR_BROADCAST!
    }

}
