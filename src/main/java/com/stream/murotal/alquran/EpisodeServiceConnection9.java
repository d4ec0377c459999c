/*
 * Connects an episode screen to the audio player service and brings their playlists in line. When
 * the episode has a playlist and the player's is empty, the player gets the episode's. If the two
 * match, the episode adopts the player's instance. If they differ, the player's playlist is
 * replaced only when it is not preparing, playing or paused. When the episode has no playlist, it
 * takes over the player's if the mode and owner checks pass. Disconnecting clears the bound flag
 * and the reference.
 */
package com.stream.murotal.alquran;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class EpisodeServiceConnection9 implements ServiceConnection {
    final Podcast17076_Episode episode;

    EpisodeServiceConnection9(Podcast17076_Episode episode) {
        this.episode = episode;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        this.episode.audioService = (AudioService) ((ServiceBinder) binder).getService();
        if (this.episode.audioService != null) {
            this.episode.audioServiceBound = true;
            this.episode.updateSeekBar();
            if (this.episode.playlist != null) {
                Playlist playlist = this.episode.audioService.getPlaylist();
                if (playlist != null && playlist.size() != 0) {
                    if (this.episode.playlist.matches(playlist)) {
                        // Adopting the player's instance keeps both sides on one playlist object.
                        this.episode.playlist = playlist;
                    } else if (playlist.getPlayerState() != PlayerState.Preparing && playlist.getPlayerState() != PlayerState.Playing && playlist.getPlayerState() != PlayerState.Paused) {
                        this.episode.audioService.setPlaylist(this.episode.playlist);
                        this.episode.audioService.syncPlaylist();
                    }
                } else {
                    this.episode.audioService.setPlaylist(this.episode.playlist);
                    this.episode.audioService.syncPlaylist();
                }
                // The menu is rebuilt because the playlist may have just changed.
                this.episode.invalidateOptionsMenu();
                // startTimeBlinker runs only for a paused service whose current item is this
                // episode's track.
                if (this.episode.audioService != null && this.episode.playlist.getCurrentIndex() == this.episode.trackIndex && this.episode.audioService.getState() == PlayerState.Paused) {
                    AudioItem currentItem = this.episode.playlist.getCurrentItem();
                    if (currentItem != null && currentItem.isSameAs(this.episode.audioService.getCurrentItem())) {
                        this.episode.startTimeBlinker();
                    }
                }
            } else {
                Playlist playlist = this.episode.audioService.getPlaylist();
                if (playlist != null && playlist.size() > 0 && this.episode.audioService.getMode() == 2) {
                    String className = this.episode.getClass().getName();
                    // The player's playlist is taken over when its owner class name equals this
                    // class's name, or when this class's name contains its id. The episode then
                    // shows that playlist's current track.
                    if (className.equals(playlist.getOwnerClassName()) || className.contains(playlist.getId())) {
                        this.episode.playlist = playlist;
                        this.episode.showTrack(this.episode.playlist.getCurrentIndex());
                    }
                }
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        this.episode.audioServiceBound = false;
        this.episode.audioService = null;
    }
}
