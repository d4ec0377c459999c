/*
 * Playback-service connection for the Podcast17065_Episode screen. On connect it stores the
 * service, refreshes the seek bar and reconciles playlists. An empty service playlist receives the
 * screen's playlist, and a matching one replaces the screen's copy. A different one is replaced
 * only when it is not preparing, playing or paused. A screen with no playlist instead adopts the
 * service's playlist, when the service is in mode 2 and the playlist belongs to this screen's
 * class. Disconnect clears the service reference and the bound flag.
 */
package com.stream.murotal.alquran;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class EpisodeBoundConnection implements ServiceConnection {

    final Podcast17065_Episode episode;

    EpisodeBoundConnection(Podcast17065_Episode activity) {
        episode = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder service) {
        // The binder must be a ServiceBinder, or this cast throws.
        episode.audioService = (AudioService) ((ServiceBinder) service).getService();
        if (episode.audioService != null) {
            episode.audioServiceBound = true;
            episode.updateSeekBar();
            if (episode.playlist != null) {
                Playlist servicePlaylist = episode.audioService.getPlaylist();
                if (servicePlaylist == null || servicePlaylist.size() == 0) {
                    episode.audioService.setPlaylist(episode.playlist);
                    episode.audioService.syncPlaylist();
                }
                else {
                    if (episode.playlist.matches(servicePlaylist)) {
                        // The screen now holds the service's own playlist object, so index changes
                        // made on it are visible to both sides.
                        episode.playlist = servicePlaylist;
                    } else if (servicePlaylist.getPlayerState() != PlayerState.Preparing
                            && servicePlaylist.getPlayerState() != PlayerState.Playing
                            && servicePlaylist.getPlayerState() != PlayerState.Paused) {
                        // A service that is preparing, playing or paused keeps its own list, so
                        // opening this screen does not take over that playback.
                        episode.audioService.setPlaylist(episode.playlist);
                        episode.audioService.syncPlaylist();
                    }
                }

                episode.invalidateOptionsMenu();
                // The time blinker starts only when the service is paused on the same item
                // the screen shows.
                if (episode.audioService != null
                        && episode.playlist.getCurrentIndex() == episode.currentTrack
                        && episode.audioService.getState() == PlayerState.Paused) {
                    AudioItem currentItem = episode.playlist.getCurrentItem();
                    if (currentItem != null && currentItem.isSameAs(episode.audioService.getCurrentItem())) {
                        episode.startTimeBlinker();
                    }
                }
            } else {
                Playlist servicePlaylist = episode.audioService.getPlaylist();
                if (servicePlaylist != null && servicePlaylist.size() > 0
                        && episode.audioService.getMode() == 2) {
                    // A playlist belongs to this screen if its owner class name equals the
                    // screen's class name, or if its id appears anywhere in that name.
                    String activityName = episode.getClass().getName();
                    if (activityName.equals(servicePlaylist.getOwnerClassName())
                            || activityName.contains(servicePlaylist.getId())) {
                        episode.playlist = servicePlaylist;
                        episode.loadTrack(episode.playlist.getCurrentIndex());
                    }
                }
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // Clearing the reference makes the screen's null checks skip service calls once the link
        // has dropped.
        episode.audioServiceBound = false;
        episode.audioService = null;
    }
}
