/*
 * Connects a Podcast17058_Episode screen to the audio service. When the episode has a playlist, it
 * is reconciled with the service's list and the time blinker may start. When it has none, it may
 * adopt the service's list and show its current track. Disconnect clears both the bound flag and
 * the reference.
 */
package com.stream.murotal.alquran;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnection implements ServiceConnection {
    final Podcast17058_Episode episode;

    PlaybackServiceConnection(Podcast17058_Episode e) {
        episode = e;
    }

    @Override
    public final void onServiceConnected(ComponentName name,
            IBinder service) {
        ServiceBinder binder = (ServiceBinder) service;
        episode.audioService = (AudioService) binder.getService();
        // A null service leaves the bound flag false and skips every later step.
        if (episode.audioService != null) {
            episode.audioServiceBound = true;
            // Progress is refreshed before any playlist work, so it runs even when the episode has
            // no playlist.
            episode.refreshProgress();
            if (episode.playlist != null) {
                Playlist serviceList = episode.audioService.getPlaylist();
                // A player with no list, or an empty one, takes this playlist.
                if (serviceList != null && serviceList.size() != 0) {
                    // A matching list is adopted, so screen and service share one instance. A
                    // different list is replaced only when the player is not Preparing, Playing or
                    // Paused, so active playback of another list is not cut off.
                    if (episode.playlist.matches(serviceList)) {
                        episode.playlist = serviceList;
                    } else {
                        PlayerState state = serviceList.getPlayerState();
                        if (state != PlayerState.Preparing
                                && state != PlayerState.Playing
                                && state != PlayerState.Paused) {
                            episode.audioService.setPlaylist(episode.playlist);
                            episode.audioService.syncPlaylist();
                        }
                    }
                } else {
                    episode.audioService.setPlaylist(episode.playlist);
                    episode.audioService.syncPlaylist();
                }
                episode.invalidateOptionsMenu();
                if (episode.audioService != null) {
                    // If the player is paused on this same item, the time blinker is
                    // started.
                    if (episode.playlist.getCurrentIndex() == episode.currentTrackIndex
                            && episode.audioService.getState() == PlayerState.Paused) {
                        AudioItem playlistItem = episode.playlist
                                .getCurrentItem();
                        if (playlistItem != null) {
                            AudioItem serviceItem = episode.audioService
                                    .getCurrentItem();
                            if (playlistItem.isSameAs(serviceItem)) {
                                episode.startTimeBlinker();
                            }
                        }
                    }
                }
            } else {
                Playlist playlist = episode.audioService.getPlaylist();
                // Adoption needs a non-empty list and mode 2. The list's owner class name must
                // also equal this activity's class name, or that class name must contain the list
                // id.
                if (playlist != null && playlist.size() > 0
                        && episode.audioService.getMode() == 2) {
                    String episodeClass = episode.getClass().getName();
                    String playlistClass = playlist.getOwnerClassName();
                    if (episodeClass.equals(playlistClass)
                            || episodeClass.contains(playlist.getId())) {
                        episode.playlist = playlist;
                        // The adopted list's current index picks the track shown.
                        episode.showTrack(episode.playlist.getCurrentIndex());
                    }
                }
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        episode.audioServiceBound = false;
        episode.audioService = null;
    }
}
