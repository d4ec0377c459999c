/*
 * Applies PlaylistManager results to the list activity. LOADED and EXPANDED install the manager's
 * current playlist, force repeat off, keep the activity's shuffle mode, sync the playlist with the
 * service and redraw the list. LOADED also saves the playlist, and EXPANDED also stops the refresh
 * spinner. NOT_LOADED falls back to expanding, and an ERROR whose status is ERROR_EXPANDING stops
 * the spinner.
 */
package com.stream.murotal.alquran;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast17072$PlaylistManagerReceiver extends BroadcastReceiver
{

    @Override
    public void onReceive(Context context, Intent intent)
    {
        boolean flag = true;
        String s = intent.getAction();
        if("com.stream.murotal.alquran.Podcast17072.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(s))
        {
            // This is computed before activity.playlist is replaced. flag stays true only when the
            // service exists and either has no playlist or has one matching the old playlist, and
            // only then is the new playlist pushed to the service below.
            if(activity.audioService == null || activity.audioService.getPlaylist() != null
                    && !activity.audioService.getPlaylist().matches(activity.playlist))
                flag = false;
            RepeatMode repeatmode = RepeatMode.OFF;
            ShuffleMode shufflemode = activity.getShuffleMode();
            Playlist playlist = Podcast17072_PlaylistManager.getCurrentPlaylist();
            // A null current playlist leaves the activity untouched, apart from the spinner being
            // hidden on EXPANDED.
            if(playlist != null)
            {
                activity.playlist = playlist;
                activity.playlist.setRepeatMode(repeatmode);
                activity.playlist.setShuffleMode(shufflemode);
                Podcast17072.syncPlaylist(activity, activity.playlist);
                activity.refreshListAdapter(activity.getListView());
                // Only the LOADED path saves here; expandPlaylist already asks the manager to save
                // after expanding.
                activity.savePlaylist();
                if(flag)
                {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.syncPlaylist();
                }
                activity.invalidateOptionsMenu();
            }
        } else
        if("com.stream.murotal.alquran.Podcast17072.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(s))
        {
            // Nothing could be loaded, so the playlist is rebuilt from the resource arrays through
            // the manager.
            activity.expandPlaylist();
        } else
        if("com.stream.murotal.alquran.Podcast17072.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(s))
        {
            if(activity.audioService == null || activity.audioService.getPlaylist() != null
                    && !activity.audioService.getPlaylist().matches(activity.playlist))
                flag = false;
            RepeatMode repeatmode1 = RepeatMode.OFF;
            ShuffleMode shufflemode1 = activity.getShuffleMode();
            Playlist playlist2 = Podcast17072_PlaylistManager.getCurrentPlaylist();
            if(playlist2 != null)
            {
                activity.playlist = playlist2;
                activity.playlist.setRepeatMode(repeatmode1);
                activity.playlist.setShuffleMode(shufflemode1);
                Podcast17072.syncPlaylist(activity, activity.playlist);
                activity.refreshListAdapter(activity.getListView());
                if(flag)
                {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.syncPlaylist();
                }
                activity.invalidateOptionsMenu();
            }
            activity.hideRefreshing();
        } else
        if(!"com.stream.murotal.alquran.Podcast17072.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(s)
                && "com.stream.murotal.alquran.Podcast17072.PlaylistManager.broadcast.ERROR".equals(s))
        {
            String s2 = intent.getStringExtra("com.stream.murotal.alquran.PlaylistManager.extra.STATUS");
            if(s2 != null)
            {
                // Enum.valueOf throws IllegalArgumentException when the status string names no
                // PlaylistStatus constant.
                PlaylistStatus playliststatus = PlaylistStatus.valueOf(s2);
                switch(playliststatus)
                {
                case ERROR_EXPANDING:
                    activity.hideRefreshing();
                    break;

                default:
                    break;
                }
            }
        }
    }

    /**
     * Owning activity whose playlist and service state this receiver replaces and syncs.
     */
    final Podcast17072 activity;

    public Podcast17072$PlaylistManagerReceiver(Podcast17072 podcast)
    {
        super();
        activity = podcast;
    }
}
