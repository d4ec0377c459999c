/*
 * Connects Podcast17075 to the audio service, turns its cache on and aligns playlists. An empty
 * service list takes the podcast's list, and a matching one replaces the podcast's instance and is
 * handed to the adapter. With a playlist present it then starts the cache refresh task and, if an
 * auto-scroll is pending, updates the list adapter. The options menu is invalidated on every
 * connect.
 */
package com.stream.murotal.alquran;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnection3 implements ServiceConnection {
    final Podcast17075 podcast;

    PlaybackServiceConnection3(Podcast17075 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        this.podcast.audioService = (AudioService) ((ServiceBinder) iBinder).getService();
        this.podcast.serviceBound = true;
        // downloaded tracks play from the cache, also when the feed's playlist comes later
        this.podcast.audioService.setCacheEnabled(true);
        if (this.podcast.playlist != null && this.podcast.audioService != null) {
            Playlist playlist = this.podcast.audioService.getPlaylist();
            // A non-empty service list that does not match is left as it is; the cache task and
            // scroll steps below still run.
            if (playlist == null || playlist.size() == 0) {
                this.podcast.audioService.setPlaylist(this.podcast.playlist);
                this.podcast.audioService.syncPlaylist();
                this.podcast.audioService.setCacheEnabled(true);
            } else if (this.podcast.playlist.matches(playlist)) {
                this.podcast.playlist = playlist;
                this.podcast.audioService.syncPlaylist();
                this.podcast.audioService.setCacheEnabled(true);
                // The adapter is given the service's instance, so its rows read the same Playlist
                // object that playback uses.
                PlaylistAdapter playlistAdapter = (PlaylistAdapter) this.podcast.getListAdapter();
                if (playlistAdapter != null) {
                    playlistAdapter.setPlaylist(playlist);
                }
            }
            this.podcast.startCacheTask();
            if (this.podcast.pendingAutoScroll) {
                this.podcast.updateListAdapter(this.podcast.getListView());
            }
        }
        this.podcast.invalidateOptionsMenu();
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        // Only the bound flag is cleared here; the audioService field keeps its last reference.
        this.podcast.serviceBound = false;
    }
}
