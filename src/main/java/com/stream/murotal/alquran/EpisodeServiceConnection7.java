package com.stream.murotal.alquran;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the playback service to the episode screen and reconciles the service's playlist with the
 * screen's.
 */
final class EpisodeServiceConnection7 implements ServiceConnection {
    final Podcast17072_Episode episode;

    EpisodeServiceConnection7(Podcast17072_Episode episode) {
        this.episode = episode;
    }

    /**
     * Audio playback service connection callback
     * Delegates to a bound audio playback service, consumes the Binder interface
     * and syncs the service playlist with this screen.
     */
    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder serviceBinder) {
        // Assumes the bound service hands back a ServiceBinder; any other binder throws
        // ClassCastException here.
        ServiceBinder binder = (ServiceBinder) serviceBinder;
        this.episode.audioService = (AudioService) binder.getService();

        if (this.episode.audioService != null) {
            // The bound flag is set only when the binder actually yields a service.
            this.episode.audioServiceBound = true;

            this.episode.updateSeekBar();

            /* for Episode Activity we need to initialize the track if playlist is not null */
            if (this.episode.playlist != null) {
                Playlist clone = this.episode.audioService.getPlaylist();

                // A missing or empty service playlist is replaced with this screen's playlist,
                // followed by refresh().
                if (clone == null || clone.size() == 0) {
                    /* the service has no playlist, so this screen's playlist is applied */
                    this.episode.audioService.setPlaylist(this.episode.playlist);
                    this.episode.audioService.syncPlaylist();
                } else {
                    // A matching service playlist is adopted by the screen. A different one
                    // replaces the service's only when the player is not Preparing, Playing or
                    // Paused, so an active session is left running.
                    if (this.episode.playlist.matches(clone)) {
                        /* if the Playlists match we switch to the service Playlist */
                        this.episode.playlist = clone;
                    } else if ((clone.getPlayerState() != PlayerState.Preparing)
                            && (clone.getPlayerState() != PlayerState.Playing)
                            && (clone.getPlayerState() != PlayerState.Paused)) {
                        /* apply this screen's Playlist only if playback has stopped */
                        this.episode.audioService.setPlaylist(this.episode.playlist);
                        this.episode.audioService.syncPlaylist();
                    }
                }

                /* invalidating menu options */
                this.episode.invalidateOptionsMenu();

                if (this.episode.audioService != null) {
                    // The time blinker is started only when the service is paused, the
                    // playlist index equals currentTrackIndex, and the service's current item
                    // isSame as the playlist's.
                    if (this.episode.playlist.getCurrentIndex() == this.episode.currentTrackIndex) {
                        if (this.episode.audioService.playerState == PlayerState.Paused) {
                            AudioItem target = this.episode.playlist.getCurrentItem();

                            if (target != null) {
                                AudioItem audioItem = this.episode.audioService.getCurrentItem();

                                if (target.isSameAs(audioItem)) {
                                    this.episode.startTimeBlinker();
                                }
                            }
                        }
                    }
                }

            } else {
                /* for Playlist screen we need to show current playing track */
                Playlist clone = this.episode.audioService.getPlaylist();

                if ((clone != null) && (clone.size() > 0)) {

                    // Without a screen playlist, the service's track is shown only when getMode()
                    // returns 2. The playlist owner class name must also equal this class name, or
                    // the owner tag must be contained in it.
                    if (this.episode.audioService.getMode() == 2) {

                        String className = this.episode.getClass().getName();

                        if (className.equals(clone.getOwnerClassName()) || className.contains(clone.getId())) {
                            /* the service playlist belongs to this screen, so it is shown */
                            this.episode.playlist = clone;
                            this.episode.showTrack(this.episode.playlist.getCurrentIndex());
                        }
                    }
                }
            }


        }

    }


    /**
     * Audio playback service disconnection callback
     */
    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        // Both fields are cleared so null checks elsewhere treat the service as gone.
        this.episode.audioServiceBound = false;
        this.episode.audioService = null;
    }
}
