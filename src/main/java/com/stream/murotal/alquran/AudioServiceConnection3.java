/*
 * Connects Podcast17066 to the audio service: stores the service, sets serviceBound and applies
 * downloadEnabled to the service's caching. When the activity has a playlist, it adopts the
 * service's list if the two match, hands its own list to a service that has none, and leaves a
 * different non-empty list alone; a cache sync follows. The options menu is invalidated on every
 * connect, and disconnect only clears serviceBound.
 */
package com.stream.murotal.alquran;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection3
        implements ServiceConnection {

    final Podcast17066 podcast;

    AudioServiceConnection3(Podcast17066 podcast17066) {
        this.podcast = podcast17066;
    }

    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        this.podcast.audioService = (AudioService) ((ServiceBinder) iBinder).getService();
        this.podcast.serviceBound = true;
        // downloaded tracks play from the cache, also when the feed's playlist comes later
        this.podcast.audioService.setCacheEnabled(Podcast17066.downloadEnabled);
        // With no activity playlist nothing is reconciled, but the menu is still invalidated
        // below.
        if (this.podcast.playlist != null && this.podcast.audioService != null) {
            Playlist playlist = this.podcast.audioService.getPlaylist();
            if (playlist != null && playlist.size() != 0) {
                // A non-empty service list that does not match keeps playing as is; only the cache
                // sync below runs.
                if (this.podcast.playlist.matches(playlist)) {
                    // After this, the activity and the service hold the same Playlist object, so
                    // index and state changes are seen by both.
                    this.podcast.playlist = playlist;
                    this.podcast.audioService.syncPlaylist();
                    AudioService audioService = this.podcast.audioService;
                    // Whether the service caches follows downloadEnabled.
                    audioService.setCacheEnabled(Podcast17066.downloadEnabled);
                    PlaylistAdapter playlistAdapter = (PlaylistAdapter)this.podcast.getListAdapter();
                    if (playlistAdapter != null) {
                        playlistAdapter.setPlaylist(playlist);
                    }
                }
            } else {
                // The service has no playlist yet: hand it ours
                this.podcast.audioService.setPlaylist(this.podcast.playlist);
                this.podcast.audioService.syncPlaylist();
                AudioService audioService = this.podcast.audioService;
                audioService.setCacheEnabled(Podcast17066.downloadEnabled);
            }
            // Runs in each reconciliation branch, so stored item states follow the newly bound
            // service.
            this.podcast.startCacheSync();
            if (this.podcast.needsPlaybackSync) {
                this.podcast.refreshList(this.podcast.getListView());
                this.podcast.startCacheSync();
            }
        }
        this.podcast.invalidateOptionsMenu();
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
        // Only the flag drops; audioService keeps its last reference.
        this.podcast.serviceBound = false;
    }
}
