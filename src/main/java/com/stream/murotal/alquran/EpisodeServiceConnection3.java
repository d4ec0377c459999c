/*
 * Connects Podcast17066_Episode to the audio service and decides whose playlist is used. With its
 * own playlist, the episode hands it to a service that has none, adopts the service's when the two
 * match, and replaces a different one only when that player is not preparing, playing or paused. A
 * paused service on this episode's track then restarts the time blinker. Without its own playlist,
 * the episode takes the service's list in mode 2 when the list's owner class matches this
 * activity, and loads its current track.
 */
package com.stream.murotal.alquran;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class EpisodeServiceConnection3
implements ServiceConnection {

    final Podcast17066_Episode episode;

    EpisodeServiceConnection3(Podcast17066_Episode podcast17066_episode) {
        this.episode = podcast17066_episode;
    }

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {

        this.episode.audioService = (AudioService)((ServiceBinder)iBinder).getService();
        // A null service leaves audioBound false and skips all reconciliation.
        if(this.episode.audioService == null) return;
        this.episode.audioBound = true;
        // The seek bar is updated before any playlist change.
        this.episode.updateSeekBar();
        if(this.episode.playlist != null) {
            Playlist playlist = this.episode.audioService.getPlaylist();
            // A missing or empty service list is replaced and synced, so the service starts from
            // the episode's list.
            if(playlist == null || playlist.size() == 0) {
                this.episode.audioService.setPlaylist(this.episode.playlist);
                this.episode.audioService.syncPlaylist();
            } else if (this.episode.playlist.matches(playlist)) {
                // Sharing the service's instance keeps track index and player state in one object.
                this.episode.playlist = playlist;
            } else if (playlist.getPlayerState() != PlayerState.Preparing
                    && playlist.getPlayerState() != PlayerState.Playing
                    && playlist.getPlayerState() != PlayerState.Paused) {
                // A different list whose player is preparing, playing or paused is never replaced,
                // so running playback keeps its list.
                this.episode.audioService.setPlaylist(this.episode.playlist);
                this.episode.audioService.syncPlaylist();
            }
            // Runs in every branch that has a playlist, so the menu reflects the bound service.
            this.episode.invalidateOptionsMenu();
            // The time blinker starts only when the service is paused on this episode's track.
            if(this.episode.audioService != null
                    && (this.episode.playlist.getCurrentIndex() == this.episode.currentTrack)
                    && this.episode.audioService.getState() == PlayerState.Paused) {
                AudioItem audioItem = this.episode.playlist.getCurrentItem();
                if(audioItem != null && audioItem.isSameAs(this.episode.audioService.getCurrentItem())) {
                    this.episode.startTimeBlinker();
                }
            }
        } else {
            // No playlist of our own: adopt the service's if it was started by this activity
            Playlist playlist = this.episode.audioService.getPlaylist();
            // The episode takes the list only when it is non-empty and the service mode is 2.
            boolean isPlaylistValid = playlist != null && playlist.size() > 0;
            if(isPlaylistValid && this.episode.audioService.getMode() == 2) {
                String string = this.episode.getClass().getName();
                // Either an exact class name match or a name that contains the owner's name
                // passes.
                if(string.equals(playlist.getOwnerClassName()) || string.contains(playlist.getOwnerClassName())) {
                    this.episode.playlist = playlist;
                    // The screen opens on the service's current index.
                    this.episode.loadTrack(this.episode.playlist.getCurrentIndex());
                }
            }
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
        // Both are cleared, so later null checks on audioService stop using the lost service.
        this.episode.audioBound = false;
        this.episode.audioService = null;
    }
}
