/*
 * Binds the playlist screen to the audio service. An empty service is given this screen's
 * playlist. A matching service playlist is adopted and shown in the adapter. A non-empty service
 * playlist that does not match is left alone. Either way the cache refresh task runs afterwards,
 * and the options menu is rebuilt even when there is no playlist.
 */
package com.stream.murotal.alquran;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaylistServiceConnection2
implements ServiceConnection {
    final Podcast17061 podcast;

    PlaylistServiceConnection2(Podcast17061 podcast) {
        this.podcast = podcast;
    }

    public final void onServiceConnected(ComponentName className, IBinder service) {
        ServiceBinder binder = (ServiceBinder)service;
        this.podcast.audioService = (AudioService)binder.getService();
        this.podcast.audioBound = true;
        // downloaded tracks play from the cache
        this.podcast.audioService.setCacheEnabled(Podcast17061.downloadAllowed);
        if (this.podcast.playlist != null && this.podcast.audioService != null) {
            Playlist servicePlaylist = this.podcast.audioService.getPlaylist();
            // An empty service is given this playlist, prepared, with its cache on.
            if (servicePlaylist == null || servicePlaylist.size() == 0) {
                this.podcast.audioService.setPlaylist(this.podcast.playlist);
                this.podcast.audioService.syncPlaylist();
                this.podcast.audioService.setCacheEnabled(Podcast17061.downloadAllowed);
            } else if (this.podcast.playlist.matches(servicePlaylist)) {
                this.podcast.playlist = servicePlaylist;
                this.podcast.audioService.syncPlaylist();
                this.podcast.audioService.setCacheEnabled(Podcast17061.downloadAllowed);
                PlaylistAdapter adapter = (PlaylistAdapter)this.podcast.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(servicePlaylist);
                }
            }
            this.podcast.startCacheTask();
            // A pending refresh redraws the list once the service is present.
            if (this.podcast.refreshingList) {
                this.podcast.refreshListAdapter(this.podcast.getListView());
            }
        }
        // Runs even when there is no playlist, so the menu reflects the newly bound service.
        this.podcast.invalidateOptionsMenu();
    }

    public final void onServiceDisconnected(ComponentName name) {
        this.podcast.audioBound = false;
    }
}
