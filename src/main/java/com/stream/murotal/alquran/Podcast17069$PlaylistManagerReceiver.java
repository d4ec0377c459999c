/*
 * Applies Podcast17069_PlaylistManager results to the list screen. A load or an expansion swaps in
 * the manager's current playlist with repeat OFF and the screen's shuffle mode, syncs it into the
 * audio service, rebuilds the adapter and refreshes the options menu. A load that found nothing
 * starts an expansion instead. Expansion results and expansion errors hide the refresh spinner
 * that expandPlaylist showed, and only the load branch saves the playlist itself.
 */
package com.stream.murotal.alquran;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast17069$PlaylistManagerReceiver extends BroadcastReceiver
{
    final Podcast17069 podcast;

    public Podcast17069$PlaylistManagerReceiver(Podcast17069 p)
    {
        super();
        this.podcast = p;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        if ("com.stream.murotal.alquran.Podcast17069.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Judged against the old playlist before it is replaced: false when unbound or when
            // the service holds a list that does not match, such as one from another screen, so
            // that list stays in the service.
            boolean isPlaylistActive = true;
            if (this.podcast.audioService == null
                || (this.podcast.audioService.getPlaylist() != null
                    && !this.podcast.audioService.getPlaylist().matches(this.podcast.playlist))) {
                isPlaylistActive = false;
            }
            RepeatMode repeatMode = RepeatMode.OFF;
            // Read before the swap, so the new list keeps the shuffle mode of the list it
            // replaces.
            ShuffleMode shuffleMode = this.podcast.getShuffleMode();
            // The manager's shared current playlist; when it is null nothing on screen changes.
            Playlist p = Podcast17069_PlaylistManager.getCurrentPlaylist();
            if (p != null) {
                this.podcast.playlist = p;
                this.podcast.playlist.setRepeatMode(repeatMode);
                this.podcast.playlist.setShuffleMode(shuffleMode);
                this.podcast.syncServicePlaylist(this.podcast.playlist);
                // Besides setting the adapter, this restores the saved scroll position and may
                // start a pending auto-play.
                this.podcast.updateListAdapter(this.podcast.getListView());

                this.podcast.savePlaylist();
                if (isPlaylistActive) {
                    // After the sync the service gets the new object itself; audioService is
                    // non-null whenever isPlaylistActive is true.
                    this.podcast.audioService.setPlaylist(this.podcast.playlist);
                    this.podcast.audioService.syncPlaylist();
                }
                
                // goto_current_track visibility depends on the new playlist, so the menu is
                // rebuilt.
                this.podcast.invalidateOptionsMenu();
            }
        }
        else if ("com.stream.murotal.alquran.Podcast17069.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // force expand
            this.podcast.expandPlaylist();
        }
        else if ("com.stream.murotal.alquran.Podcast17069.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            // Same steps as a load but without savePlaylist, because expandPlaylist asked the
            // manager to save after expanding.
            boolean isPlaylistActive = true;
            if (this.podcast.audioService == null
                || (this.podcast.audioService.getPlaylist() != null
                    && !this.podcast.audioService.getPlaylist().matches(this.podcast.playlist))) {
                isPlaylistActive = false;
            }
            RepeatMode repeatMode = RepeatMode.OFF;
            ShuffleMode shuffleMode = this.podcast.getShuffleMode();
            Playlist p = Podcast17069_PlaylistManager.getCurrentPlaylist();
            if( p != null) {
                this.podcast.playlist = p;
                this.podcast.playlist.setRepeatMode(repeatMode);
                this.podcast.playlist.setShuffleMode(shuffleMode);
                this.podcast.syncServicePlaylist(this.podcast.playlist);
                this.podcast.updateListAdapter(this.podcast.getListView());

                if (isPlaylistActive) {
                    this.podcast.audioService.setPlaylist(this.podcast.playlist);
                    this.podcast.audioService.syncPlaylist();
                }

                this.podcast.invalidateOptionsMenu();
            }
            // The spinner goes away even when no playlist came back.
            this.podcast.hideRefreshProgress();
        }
        else if ("com.stream.murotal.alquran.Podcast17069.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            // no message needed
        }
        else if ("com.stream.murotal.alquran.Podcast17069.PlaylistManager.broadcast.ERROR".equals(action)) {
            String statusString = intent.getStringExtra("com.stream.murotal.alquran.PlaylistManager.extra.STATUS");
            if (statusString != null) {
                // valueOf throws IllegalArgumentException for a string that names no
                // PlaylistStatus constant.
                PlaylistStatus status = PlaylistStatus.valueOf(statusString);
                switch (status) {
                    case ERROR_EXPANDING: {
                        this.podcast.hideRefreshProgress();
                        break;
                    }
                    default:
                        break;
                }
            }
        }

    }
};
