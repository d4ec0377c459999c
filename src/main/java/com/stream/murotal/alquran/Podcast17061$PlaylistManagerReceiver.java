/*
 * Applies the playlist manager service's results to the Podcast17061 activity. A loaded or newly
 * expanded playlist becomes the activity's playlist, with repeat off and the activity's play
 * order. It is then attached to the audio service, shown in the list, and the options menu is
 * rebuilt; a loaded playlist is also saved back. A failed load starts an expansion, and both the
 * end of an expansion and an expansion error hide the progress indicator that expandPlaylist
 * showed.
 */
package com.stream.murotal.alquran;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives responses from the playlist manager here.
 */
public class Podcast17061$PlaylistManagerReceiver extends BroadcastReceiver
{
    final Podcast17061 activity;
	
	public Podcast17061$PlaylistManagerReceiver(Podcast17061 podcast)
    {
        super();
        activity = podcast;
    }
	
    @Override
	public void onReceive(Context context, Intent intent)
    {
        final String action = intent.getAction();

        if ("com.stream.murotal.alquran.Podcast17061.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
        {
            // dontStart is worked out before the playlist is replaced, so it compares the
            // service's list with the old one. && binds tighter than ||, so a null service
            // short-circuits to true and the audioService calls below are never reached.
            boolean dontStart = activity.audioService == null || activity.audioService.getPlaylist() != null &&
                    !activity.audioService.getPlaylist().matches(activity.playlist);

            // Repeat starts at OFF here. attachPlaylistToService then overwrites it with the
            // service's repeat mode whenever the service already holds a playlist.
            RepeatMode repeatMode = RepeatMode.OFF;
            // getPlayOrder still sees the old playlist at this point, so the user's shuffle choice
            // carries over to the new one.
            ShuffleMode shuffleMode = activity.getPlayOrder();
            Playlist loadedPlaylist = Podcast17061_PlaylistManager.getCurrentPlaylist();

            if (loadedPlaylist != null)
            {
                activity.playlist = loadedPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setShuffleMode(shuffleMode);
                activity.attachPlaylistToService(activity.playlist);
                activity.refreshListAdapter(activity.getListView());
                // savePlaylist makes this object the manager's current playlist again before it
                // sends the SAVE request.
                activity.savePlaylist();

                if (!dontStart)
                {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.syncPlaylist();
                }

                // Rebuilding the menu makes onPrepareOptionsMenu check the go-to-current-track
                // item against the new playlist.
                activity.invalidateOptionsMenu();
            }
        }
        else if ("com.stream.murotal.alquran.Podcast17061.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
        {
            // No saved playlist could be loaded, so build it again.
            activity.expandPlaylist();
        }
        else if ("com.stream.murotal.alquran.Podcast17061.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
        {
            // The rest of this is the same as in the handler for
            // PLAYLIST_LOADED, without saving.

            boolean dontStart = activity.audioService == null || activity.audioService.getPlaylist() != null &&
                    !activity.audioService.getPlaylist().matches(activity.playlist);

            RepeatMode repeatMode = RepeatMode.OFF;
            ShuffleMode shuffleMode = activity.getPlayOrder();
            Playlist expandedPlaylist = Podcast17061_PlaylistManager.getCurrentPlaylist();

            if (expandedPlaylist != null)
            {
                activity.playlist = expandedPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setShuffleMode(shuffleMode);
                activity.attachPlaylistToService(activity.playlist);
                activity.refreshListAdapter(activity.getListView());

                if (!dontStart)
                {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.syncPlaylist();
                }

                activity.invalidateOptionsMenu();
            }
            
            // Progress is hidden even when no playlist came back, so the refresh indicator does
            // not stay on.
            activity.hideProgress();
        }
        else if ("com.stream.murotal.alquran.Podcast17061.PlaylistManager.broadcast.ERROR".equals(action))
        {
            String statusValue = intent.getStringExtra("com.stream.murotal.alquran.PlaylistManager.extra.STATUS");

            if (statusValue != null)
            {
                // valueOf throws IllegalArgumentException for an extra that is not the name of a
                // PlaylistStatus constant.
                PlaylistStatus status = PlaylistStatus.valueOf(statusValue);
                switch (status)
                {
                    // Only an expansion error ends the progress; other statuses leave the screen
                    // as it is.
                    case ERROR_EXPANDING:
                        activity.hideProgress();
                    break;
                    default:
                    break;
                }
            }
        }
    }
}
