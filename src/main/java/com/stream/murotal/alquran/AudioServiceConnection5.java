/*
 * Binds an episode screen to the audio playback service and reconciles the screen's playlist with
 * the one the service already holds. On connect it stores the service, marks it bound and updates
 * the seek bar. If the screen has its own playlist, it hands that list to the service, adopts the
 * service's matching copy, or leaves an active service playlist alone. If the screen has no
 * playlist, it may adopt the service's list when that list belongs to this screen. On disconnect
 * both audioService and audioBound are reset.
 */
package com.stream.murotal.alquran;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection5 implements ServiceConnection {
    final Podcast17070_Episode episode;

    AudioServiceConnection5(Podcast17070_Episode podcast17070_Episode) {
        this.episode = podcast17070_Episode;
    }

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        this.episode.audioService = (AudioService) ((ServiceBinder) iBinder).getService();
        if (this.episode.audioService != null) {
            this.episode.audioBound = true;
            this.episode.updateSeekBar();
            if (this.episode.playlist != null) {
                boolean isEmpty;
                Playlist servicePlaylist = this.episode.audioService.getPlaylist();
                // A null or empty service playlist counts as empty, so the screen's playlist is
                // installed and synced.
                if (servicePlaylist == null || servicePlaylist.size() == 0) {
                    isEmpty = true;
                } else {
                    isEmpty = false;
                }
                if (isEmpty) {
                    this.episode.audioService.setPlaylist(this.episode.playlist);
                    this.episode.audioService.syncPlaylist();
                } else {
                    // When both lists match, the screen switches to the service's instance so that
                    // both refer to the same object.
                    boolean sameTracks = this.episode.playlist.matches(servicePlaylist);
                    if (sameTracks) {
                        this.episode.playlist = servicePlaylist;
                    } else {
                        boolean isActive;
                        // A different playlist that is Preparing, Playing or Paused is left in
                        // place; only a service in any other state receives the screen's playlist.
                        if (servicePlaylist.getPlayerState() == PlayerState.Preparing || servicePlaylist.getPlayerState() == PlayerState.Playing || servicePlaylist.getPlayerState() == PlayerState.Paused) {
                            isActive = true;
                        } else {
                            isActive = false;
                        }
                        if (!isActive) {
                            this.episode.audioService.setPlaylist(this.episode.playlist);
                            this.episode.audioService.syncPlaylist();
                        }
                    }
                }
                this.episode.invalidateOptionsMenu();
                if (this.episode.audioService != null) {
                    boolean isCurrentTrack;
                    // The time blinker starts only when the playlist's current index equals the
                    // shown track, the service is paused, and the service's current item is the
                    // same as the playlist's current item.
                    if (this.episode.playlist.getCurrentIndex() == this.episode.currentTrack) {
                        isCurrentTrack = true;
                    } else {
                        isCurrentTrack = false;
                    }
                    if (isCurrentTrack && this.episode.audioService.getState() == PlayerState.Paused) {
                        AudioItem currentItem = this.episode.playlist.getCurrentItem();
                        if (currentItem != null && currentItem.isSameAs(this.episode.audioService.getCurrentItem())) {
                            this.episode.startTimeBlinker();
                        }
                    }
                }
                return;
            }
            Playlist servicePlaylist = this.episode.audioService.getPlaylist();
            // Without its own playlist, the screen adopts the service's playlist only when that
            // list is non-empty, the service mode is 2, and either the owner class name equals
            // this class's name or this class's name contains the playlist id; the current track
            // is then shown.
            if (servicePlaylist != null && servicePlaylist.size() > 0 && this.episode.audioService.getMode() == 2) {
                String name = this.episode.getClass().getName();
                if (name.equals(servicePlaylist.getOwnerClassName()) || name.contains(servicePlaylist.getId())) {
                    this.episode.playlist = servicePlaylist;
                    this.episode.showTrack(this.episode.playlist.getCurrentIndex());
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
