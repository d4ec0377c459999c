/*
 * Binds the list screen to the audio service and aligns the screen's playlist with the service's.
 * On connect, caching is set from the static showDownloadOptions. An empty service playlist
 * receives the screen's list, while a matching one replaces the screen's list and the adapter's. A
 * different service playlist is left untouched. If the screen has a playlist, the cache task then
 * starts and a pending needsSync request plays track 0.
 */
package com.stream.murotal.alquran;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaylistServiceConnection4 implements ServiceConnection {
    final Podcast17071 podcast;

    PlaylistServiceConnection4(Podcast17071 podcast17071) {
        this.podcast = podcast17071;
    }

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        this.podcast.audioService = (AudioService) ((ServiceBinder) iBinder).getService();
        this.podcast.bound = true;
        // downloaded tracks play from the cache, also when the list comes after the binding
        this.podcast.audioService.setCacheEnabled(Podcast17071.showDownloadOptions);
        if (this.podcast.playlist != null && this.podcast.audioService != null) {
            Playlist servicePlaylist = this.podcast.audioService.getPlaylist();
            if (servicePlaylist == null || servicePlaylist.size() == 0) {
                this.podcast.audioService.setPlaylist(this.podcast.playlist);
                this.podcast.audioService.syncPlaylist();
                this.podcast.audioService.setCacheEnabled(Podcast17071.showDownloadOptions);
            } else if (this.podcast.playlist.matches(servicePlaylist)) {
                this.podcast.playlist = servicePlaylist;
                this.podcast.audioService.syncPlaylist();
                this.podcast.audioService.setCacheEnabled(Podcast17071.showDownloadOptions);
                PlaylistAdapter playlistAdapter = (PlaylistAdapter) this.podcast.getListAdapter();
                if (playlistAdapter != null) {
                    playlistAdapter.setPlaylist(servicePlaylist);
                }
            }
            this.podcast.startCacheTask();
            if (this.podcast.needsSync) {
                // The flag is cleared before playTrack, so each pending sync leads to a single
                // playTrack call.
                this.podcast.needsSync = false;
                this.podcast.playTrack(0);
            }
        }
        this.podcast.invalidateOptionsMenu();
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        // Only the bound flag is reset; audioService keeps its last reference.
        this.podcast.bound = false;
    }
}
