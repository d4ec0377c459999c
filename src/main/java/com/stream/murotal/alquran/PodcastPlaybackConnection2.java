/*
 * Playback-service connection for the Podcast17065 list screen. On connect it stores the service,
 * applies the static cacheEnabled setting and reconciles playlists. A matching service playlist
 * replaces both the screen's and the adapter's. An empty one receives the screen's playlist, and a
 * different non-empty one is left as it is. It then starts a CacheRefreshTask2 and, when
 * initialSyncPending is set, syncs and repopulates the list.
 */
package com.stream.murotal.alquran;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PodcastPlaybackConnection2 implements ServiceConnection {

    final Podcast17065 podcast;

    PodcastPlaybackConnection2(Podcast17065 activity) {
        podcast = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder service) {
        podcast.audioService = (AudioService) ((ServiceBinder) service).getService();
        podcast.serviceBound = true;
        // downloaded tracks play from the cache
        podcast.audioService.setCacheEnabled(Podcast17065.cacheEnabled);

        if (podcast.playlist != null && podcast.audioService != null) {
            Playlist servicePlaylist = podcast.audioService.getPlaylist();
            if (servicePlaylist != null && servicePlaylist.size() != 0) {
                if (podcast.playlist.matches(servicePlaylist)) {
                    podcast.playlist = servicePlaylist;
                    podcast.audioService.syncPlaylist();
                    // The cache setting is applied again after syncPlaylist, so the order is set,
                    // sync, then reapply.
                    podcast.audioService.setCacheEnabled(Podcast17065.cacheEnabled);
                    PlaylistAdapter adapter = (PlaylistAdapter) podcast.getListAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(servicePlaylist);
                    }
                }
            } else {
                podcast.audioService.setPlaylist(podcast.playlist);
                podcast.audioService.syncPlaylist();
                podcast.audioService.setCacheEnabled(Podcast17065.cacheEnabled);
            }

            (podcast.cacheLoadTask = new CacheRefreshTask2(podcast)).execute();
            if (podcast.initialSyncPending) {
                podcast.syncServicePlaylist(podcast.playlist);
                podcast.populateList(podcast.getListView());
            }
        }

        // The options menu is refreshed even when no playlist is loaded.
        podcast.invalidateOptionsMenu();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // Only the bound flag is cleared; audioService still refers to the old service after this
        // call.
        podcast.serviceBound = false;
    }
}
