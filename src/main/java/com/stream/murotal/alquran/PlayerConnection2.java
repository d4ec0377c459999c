/*
 * Connects the podcast screen to the audio player service. On connect it enables caching and
 * brings the playlists in line. An empty player gets this screen's playlist, a matching one is
 * adopted together with the list adapter, and a different one is left alone. It then starts the
 * cache load task and rebuilds the list adapter when a sync is pending. The menu is refreshed in
 * every case.
 */
package com.stream.murotal.alquran;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerConnection2 implements ServiceConnection {
    final Podcast17076 podcast;

    PlayerConnection2(Podcast17076 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        podcast.audioService = (AudioService) ((ServiceBinder) binder).getService();
        podcast.serviceConnected = true;
        // downloaded tracks play from the cache
        podcast.audioService.setCacheEnabled(true);
        if (podcast.playlist != null && podcast.audioService != null) {
            Playlist servicePlaylist = this.podcast.audioService.getPlaylist();
            if (servicePlaylist == null || servicePlaylist.size() == 0) {
                this.podcast.audioService.setPlaylist(this.podcast.playlist);
                this.podcast.audioService.syncPlaylist();
                this.podcast.audioService.setCacheEnabled(true);
            } else if (this.podcast.playlist.matches(servicePlaylist)) {
                // The service already holds this playlist: adopt its instance
                this.podcast.playlist = servicePlaylist;
                this.podcast.audioService.syncPlaylist();
                this.podcast.audioService.setCacheEnabled(true);
                PlaylistAdapter playlistAdapter = (PlaylistAdapter) this.podcast.getListAdapter();
                if (playlistAdapter != null) {
                    // The adapter is pointed at the adopted instance, so the list and the player
                    // share one playlist object.
                    playlistAdapter.setPlaylist(servicePlaylist);
                }
            }
            // This runs after the playlists are brought in line, so cache states are computed
            // against the playlist now in use.
            this.podcast.startCacheLoadTask();
            if (this.podcast.pendingPlaylistSync) {
                this.podcast.setupListAdapter(this.podcast.getListView());
            }
        }
        this.podcast.invalidateOptionsMenu();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        podcast.serviceConnected = false;
    }
}
