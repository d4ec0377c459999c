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

        Podcast17063.refreshMenuItem();

        if (podcast.playlist != null
                && podcast.audioService != null) {

            final Playlist current = podcast.audioService
                    .getPlaylist();

            // An idle service takes this list, plays it and gets the player type.
            if (current == null || current.size() == 0) {

                podcast.audioService
                        .setPlaylist(podcast.playlist);
                podcast.audioService.play();
                podcast.audioService
                        .setPlayerType(Podcast17063
                                .getPlayerType());

            } else if (podcast.playlist.isSameAs(current)) {

                // Same list: keep the service's instance and point the adapter at it, so the list
                // and the player share state; play is called even if already playing.
                podcast.playlist = current;
                podcast.audioService.play();
                podcast.audioService
                        .setPlayerType(Podcast17063
                                .getPlayerType());
                Podcast17063.getPlayerType();
                final PlaylistAdapter adapter = (PlaylistAdapter) podcast
                        .getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(current);
                }

            }

            Podcast17063.getPlayerType();
            Podcast17063.updateListState(podcast);

            // A sync requested before binding runs now that the service is available.
            if (podcast.playlistSyncPending) {
                Podcast17063.syncPlaylist(podcast);
                Podcast17063.refreshPlaylistView(podcast);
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
