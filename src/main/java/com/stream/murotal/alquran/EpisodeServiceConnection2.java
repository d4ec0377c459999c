/*
 * Binds the episode screen to the audio service and settles which playlist both use. If this
 * screen has a playlist, it is handed to an empty or idle service. A matching service playlist is
 * adopted instead. A service busy with another playlist is left alone. If this screen has no
 * playlist, it takes over the service's playlist when that playlist belongs to this class, and
 * then loads its current track.
 */
package com.stream.murotal.alquran;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class EpisodeServiceConnection2
implements ServiceConnection {
    final Podcast17060_Episode episode;

    EpisodeServiceConnection2(Podcast17060_Episode episode) {
        this.episode = episode;
    }

    public final void onServiceConnected(ComponentName className, IBinder service) {
        ServiceBinder binder = (ServiceBinder)service;
        this.episode.audioService = (AudioService)binder.getService();
        if (this.episode.audioService != null) {
            this.episode.serviceBound = true;
            // Synchronises the seek bar first, before the playlist checks below replace or adopt
            // any playlist.
            this.episode.syncSeekBarProgress();
            if (this.episode.playlist != null) {
                Playlist servicePlaylist = this.episode.audioService.getPlaylist();
                if (servicePlaylist == null || servicePlaylist.size() == 0) {
                    this.episode.audioService.setPlaylist(this.episode.playlist);
                    this.episode.audioService.syncPlaylist();
                } else if (this.episode.playlist.matches(servicePlaylist)) {
                    this.episode.playlist = servicePlaylist;
                } else if (servicePlaylist.getPlayerState() != PlayerState.Preparing && servicePlaylist.getPlayerState() != PlayerState.Playing && servicePlaylist.getPlayerState() != PlayerState.Paused) {
                    this.episode.audioService.setPlaylist(this.episode.playlist);
                    this.episode.audioService.syncPlaylist();
                }
                this.episode.invalidateOptionsMenu();
                // If the service is paused on this screen's track, the time label starts blinking.
                if (this.episode.audioService != null && this.episode.playlist.getCurrentIndex() == this.episode.currentTrackIndex && this.episode.audioService.getState() == PlayerState.Paused) {
                    AudioItem current = this.episode.playlist.getCurrentItem();
                    if (current != null && current.isSameAs(this.episode.audioService.getCurrentItem())) {
                        this.episode.startTimeBlinker();
                    }
                }
            } else {
                Playlist servicePlaylist = this.episode.audioService.getPlaylist();
                // Mode 2 with a non-empty playlist is required before the service's playlist is
                // taken over.
                if (servicePlaylist != null && servicePlaylist.size() > 0 && this.episode.audioService.getMode() == 2) {
                    String className2 = this.episode.getClass().getName();
                    // Ownership is accepted when the owner class name equals this class's name, or
                    // when this class's name contains the playlist id.
                    if (className2.equals(servicePlaylist.getOwnerClassName()) || className2.contains(servicePlaylist.getId())) {
                        this.episode.playlist = servicePlaylist;
                        // Loads the track at the adopted playlist's current index.
                        this.episode.loadTrack(this.episode.playlist.getCurrentIndex());
                    }
                }
            }
        }
    }

    public final void onServiceDisconnected(ComponentName name) {
        this.episode.serviceBound = false;
        this.episode.audioService = null;
    }
}
