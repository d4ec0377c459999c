package com.stream.murotal.alquran;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * On binding, syncs the playlist screen with the player service and starts playback.
 */
final class PlaylistPlayerConnection implements ServiceConnection {

    final Podcast17063 podcast;

    PlaylistPlayerConnection(final Podcast17063 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void onServiceConnected(final ComponentName className,
                                         final IBinder service) {
        final ServiceBinder binder = (ServiceBinder)
                service;

        podcast.audioService = (AudioService) binder.getService();
        podcast.serviceBound = true;
        // downloaded tracks play from the cache, also when the feed's playlist comes later
        podcast.audioService.setCacheEnabled(true);

        if (podcast.playlist != null
                && podcast.audioService != null) {

            final Playlist current = podcast.audioService
                    .getPlaylist();

            // An idle service takes this list and plays its downloads from the cache.
            if (current == null || current.size() == 0) {

                podcast.audioService
                        .setPlaylist(podcast.playlist);
                podcast.audioService.syncPlaylist();
                podcast.audioService.setCacheEnabled(true);

            } else if (podcast.playlist.matches(current)) {

                // Same list: keep the service's instance and point the adapter at it, so the list
                // and the player share state.
                podcast.playlist = current;
                podcast.audioService.syncPlaylist();
                podcast.audioService.setCacheEnabled(true);
                final PlaylistAdapter adapter = (PlaylistAdapter) podcast
                        .getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(current);
                }

            }

            podcast.startCacheLoadTask();

            // A sync requested before binding runs now that the service is available.
            if (podcast.playlistSyncPending) {
                podcast.syncServicePlaylist(podcast.playlist);
                podcast.bindListAdapter(podcast.getListView());
            }

        }

        // The menu is rebuilt even without a playlist, so items that depend on the service reflect
        // the binding.
        podcast.invalidateOptionsMenu();

    }

    @Override
    public final void onServiceDisconnected(final ComponentName className) {
        podcast.serviceBound = false;

    }
}
