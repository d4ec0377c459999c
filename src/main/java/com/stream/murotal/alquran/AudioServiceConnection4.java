/*
 * Connects the list screen Podcast17069 to the audio service. On connect it stores the service,
 * marks the screen connected and sets caching from showDownloadActions. It then reconciles
 * playlists: an empty service playlist takes the screen's list, and a matching one replaces the
 * screen's copy and is pushed into the list adapter. Once the playlists are settled it starts the
 * cache task and rebuilds the options menu. Disconnect clears only the connected flag.
 */
package com.stream.murotal.alquran;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection4 implements ServiceConnection {
    final Podcast17069 podcast;

    AudioServiceConnection4(Podcast17069 paramPodcast17069) {
        this.podcast = paramPodcast17069;
    }

    @Override
    public final void onServiceConnected(ComponentName cn, IBinder ib) {
        // The cast assumes a ServiceBinder; any other IBinder throws ClassCastException.
        ServiceBinder paramComponentName = (ServiceBinder) ib;
        this.podcast.audioService = (AudioService) paramComponentName.getService();
        this.podcast.serviceConnected = true;
        // downloaded tracks play from the cache
        if (this.podcast.audioService != null) {
            this.podcast.audioService.setCacheEnabled(Podcast17069.showDownloadActions);
        }
        Podcast17069 localPodcast17069_1 = this.podcast;
        if ((this.podcast.playlist != null) && (this.podcast.audioService != null)) {
            Playlist localPlaylist = this.podcast.audioService.getPlaylist();
            // A missing or empty service playlist is replaced by this screen's playlist, with
            // caching set from showDownloadActions.
            if ((localPlaylist == null) || (localPlaylist.size() == 0)) {
                this.podcast.audioService.setPlaylist(this.podcast.playlist);
                this.podcast.audioService.syncPlaylist();
                AudioService localAudioService = this.podcast.audioService;
                localPodcast17069_1 = this.podcast;
                localAudioService.setCacheEnabled(Podcast17069.showDownloadActions);
            } else if (this.podcast.playlist.matches(localPlaylist)) {
                // Taking the service's instance keeps later matches and index reads tied to the
                // list the service actually plays.
                this.podcast.playlist = localPlaylist;
                this.podcast.audioService.syncPlaylist();
                AudioService localAudioService = this.podcast.audioService;
                localPodcast17069_1 = this.podcast;
                localAudioService.setCacheEnabled(Podcast17069.showDownloadActions);
                Podcast17069 localPodcast17069_2 = this.podcast;

                // The adapter may not exist yet, hence the null check.
                PlaylistAdapter localBaseAdapter2 = (PlaylistAdapter) this.podcast.getListAdapter();
                if (localBaseAdapter2 != null) {
                    localBaseAdapter2.setPlaylist(localPlaylist);
                }
            }

            localPodcast17069_1 = this.podcast;
            // Runs whenever both playlists exist, whichever branch ran above. With
            // autoStartPending set, the adapter is rebuilt from the list view and startCacheTask
            // is called again.
            this.podcast.startCacheTask();
            if (this.podcast.autoStartPending) {
                this.podcast.updateListAdapter(this.podcast.getListView());
                this.podcast.startCacheTask();
            }
        }

        // Runs on every connect, with or without a playlist, so the options menu is rebuilt with
        // the service available.
        this.podcast.invalidateOptionsMenu();
    }

    @Override
    public final void onServiceDisconnected(ComponentName paramComponentName) {
        // Only the flag is cleared; audioService keeps its old reference.
        this.podcast.serviceConnected = false;
    }
}
