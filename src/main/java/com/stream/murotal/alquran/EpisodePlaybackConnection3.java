/*
 * Connects Podcast17075_Episode to the audio service and settles which playlist both use. With an
 * episode playlist, the service takes it when its own list is empty or idle on another list, and a
 * matching service list replaces the episode's. With no episode playlist, the episode adopts the
 * service's list when it belongs to this class and shows its current track. On disconnect the
 * bound flag and reference are cleared.
 */
package com.stream.murotal.alquran;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class EpisodePlaybackConnection3 implements ServiceConnection {
    final Podcast17075_Episode episode;

    EpisodePlaybackConnection3(Podcast17075_Episode podcast) {
        this.episode = podcast;
    }

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        this.episode.audioService = (AudioService) ((ServiceBinder) iBinder).getService();
        if (this.episode.audioService != null) {
            this.episode.audioBound = true;
            // The seek bar is updated as soon as the service is known, before the playlist is
            // settled.
            this.episode.updateSeekBar();
            if (this.episode.playlist != null) {
                Playlist playlist = this.episode.audioService.getPlaylist();
                // A null or empty service list is replaced and synced, so the service holds the
                // episode's tracks.
                if (playlist == null || playlist.size() == 0) {
                    this.episode.audioService.setPlaylist(this.episode.playlist);
                    this.episode.audioService.syncPlaylist();
                } else if (this.episode.playlist.matches(playlist)) {
                    // On a match, the service's instance is kept, so the episode and the service
                    // share one Playlist object and its state.
                    this.episode.playlist = playlist;
                } else if (!(playlist.getPlayerState() == PlayerState.Preparing || playlist.getPlayerState() == PlayerState.Playing || playlist.getPlayerState() == PlayerState.Paused)) {
                    this.episode.audioService.setPlaylist(this.episode.playlist);
                    this.episode.audioService.syncPlaylist();
                }
                // After a matching or newly set list, the time blinks only when the service is
                // paused on this very item, the same one it reports as current.
                this.episode.invalidateOptionsMenu();
                // When the service is paused on this same item, the time blinks.
                if (this.episode.audioService != null && this.episode.playlist.getCurrentIndex() == this.episode.trackIndex && this.episode.audioService.playerState == PlayerState.Paused) {
                    AudioItem currentItem = this.episode.playlist.getCurrentItem();
                    if (currentItem != null && currentItem.isSameAs(this.episode.audioService.getCurrentItem())) {
                        this.episode.startTimeBlinker();
                    }
                }
            } else {
                Playlist playlist = this.episode.audioService.getPlaylist();
                // Adoption needs a non-empty service list and getMode() equal to 2; the list
                // counts as this screen's when its owner class name equals this class name or the
                // name contains the list id.
                if (playlist != null && playlist.size() > 0 && this.episode.audioService.getMode() == 2) {
                    String name = this.episode.getClass().getName();
                    if (name.equals(playlist.getOwnerClassName()) || name.contains(playlist.getId())) {
                        this.episode.playlist = playlist;
                        this.episode.showTrack(this.episode.playlist.getCurrentIndex());
                    }
                }
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        this.episode.audioBound = false;
        this.episode.audioService = null;
    }
}
