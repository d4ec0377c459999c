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
        Podcast17071.updateControls();
        if (this.podcast.playlist != null && this.podcast.audioService != null) {
            Playlist servicePlaylist = this.podcast.audioService.getPlaylist();
            // An empty service playlist is replaced by this screen's. A non-empty one with other
            // tracks is left alone.
            if (servicePlaylist == null || servicePlaylist.size() == 0) {
                this.podcast.audioService.setPlaylist(this.podcast.playlist);
                this.podcast.audioService.notifyPlaylistChanged();
                this.podcast.audioService.setCacheAvailable(Podcast17071.getCurrentIndex());
            } else if (this.podcast.playlist.hasSameTracks(servicePlaylist)) {
                this.podcast.playlist = servicePlaylist;
                this.podcast.audioService.notifyPlaylistChanged();
                this.podcast.audioService.setCacheAvailable(Podcast17071.getCurrentIndex());
                Podcast17071.getCurrentIndex();
                PlaylistAdapter playlistAdapter = (PlaylistAdapter) this.podcast.getListAdapter();
                if (playlistAdapter != null) {
                    playlistAdapter.setPlaylist(servicePlaylist);
                }
            }
            Podcast17071.getCurrentIndex();
            Podcast17071.updateAudioState(this.podcast);
            // When needsSync is set, playback is synced first and then resumed.
            if (this.podcast.needsSync) {
                Podcast17071.syncPlayback(this.podcast);
                Podcast17071.resumePlayback(this.podcast);
            }
        }
        // This runs even when the service is null, so the menu reflects the new binding.
        this.podcast.invalidateOptionsMenu();
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        this.podcast.bound = false;
    }
}
