/*
 * Binds an episode screen to the playback service and settles which playlist the service plays. If
 * the screen has a list, an empty service takes it and is started with its play action. A matching
 * service list replaces the screen's copy. A different list is replaced only when it is not
 * preparing, playing or paused. If the screen has no list, it adopts the service's list when that
 * list belongs to this screen.
 */
package com.stream.murotal.alquran;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

final class EpisodePlayerConnection implements ServiceConnection {
    final Podcast17062_Episode episode;

    EpisodePlayerConnection(final Podcast17062_Episode episode) {
        this.episode = episode;
    }

    @Override
    public final void onServiceConnected(final ComponentName className,
                                         final IBinder service) {
        final ServiceBinder binder = (ServiceBinder) service;
        episode.audioService = (AudioService) binder
                .getService();
        // If getService returns null, the screen stays unbound and no reconciliation runs.
        if (episode.audioService != null) {
            episode.audioServiceBound = true;

            episode.refreshPlaybackUi();

            if (episode.playlist != null) {

                final Playlist current = episode.audioService
                        .getPlaylist();

                if (current == null || current.size() == 0) {
                    episode.audioService
                            .setPlaylist(episode.playlist);
                    episode.startService(new Intent(episode.audioService.getPlayAction(), null,
                            episode, AudioService.class));

                } else if (episode.playlist
                        .matches(current)) {

                    // From here on, the screen and the service refer to the same list object.
                    episode.playlist = current;

                } else {

                    final PlayerState state = current.getPlayerState();
                    // A foreign list that is preparing, playing or paused is left alone, and the
                    // screen's list is not handed over.
                    if (state != PlayerState.Preparing
                            && state != PlayerState.Playing
                            && state != PlayerState.Paused) {
                        episode.audioService
                                .setPlaylist(episode.playlist);
                        episode.startService(new Intent(episode.audioService.getPlayAction(), null,
                            episode, AudioService.class));
                    }
                }

                episode.invalidateOptionsMenu();

                // Blinking starts only when the list's current index is this screen's track, the
                // player is paused, and both lists point at the same item.
                if (episode.audioService != null
                        && episode.playlist.getCurrentIndex() == episode.currentTrackIndex
                        && episode.audioService.getState() == PlayerState.Paused) {
                    final AudioItem item = episode.playlist
                            .getCurrentItem();
                    if (item != null
                            && item.isSameAs(episode.audioService
                            .getCurrentItem())) {
                        episode.startTimeBlinker();
                    }
                }

            } else {

                // no playlist of our own: adopt the service's playlist if it belongs to this screen
                final Playlist current = episode.audioService
                        .getPlaylist();
                if (current != null && current.size() > 0) {
                    final int status = episode.audioService
                            .getMode();
                    // Only mode 2 lets an existing service list be adopted; any other mode leaves
                    // the screen without a playlist.
                    if (status == 2) {
                        final String name = episode.getClass()
                                .getName();
                        // The list belongs here if its owner class name equals this class's name,
                        // or if this class's name contains the list id.
                        if (name.equals(current.getOwnerClassName())
                                || name.contains(current.getId())) {
                            episode.playlist = current;
                            Podcast17062_Episode
                                    .loadTrack(
                                            episode,
                                            episode.playlist
                                                    .getCurrentIndex());
                        }
                    }
                }

            }

        }
    }

    @Override
    public final void onServiceDisconnected(final ComponentName className) {
        episode.audioServiceBound = false;
        episode.audioService = null;
    }
}
