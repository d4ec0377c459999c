package com.stream.murotal.alquran;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the episode screen to the audio service and reconciles the playlist restored from state
 * with whatever the service already holds.
 */
final class EpisodePlayerConnection2 implements ServiceConnection {
	final Podcast17073_Episode episode;

	EpisodePlayerConnection2(Podcast17073_Episode episode) {
		super();
		this.episode = episode;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		// Assumes the binder is a ServiceBinder wrapping an AudioService; any other binder throws
		// ClassCastException here.
		episode.audioService = (AudioService)((ServiceBinder)service).getService();
        // Check to make sure we actually have an instance of our service
        if (episode.audioService != null) {
            // serviceBound is set only when getService returned an instance; a null service leaves
            // the flag as it was.
            episode.serviceBound = true;
            episode.updateSeekBar();

            Playlist queuedPlaylist = null;
            if (episode.playlist != null) {
                // Activity is recreating with a playlist set in state, has the service started a
                // different playlist?
                queuedPlaylist = episode.audioService.getPlaylist();
                // An empty queued playlist is treated the same as none, and ours is queued in its
                // place.
                if (queuedPlaylist != null && queuedPlaylist.size() != 0) {
                    // Service already had a playlist queued, check to see if it the same as ours
                    if (episode.playlist.matches(queuedPlaylist)) {
                        // Keep using the playlist from the service
                        episode.playlist = queuedPlaylist;
                    } else {
                        // Queue our current playlist unless the service is busy with its own
                        PlayerState playerState = queuedPlaylist.getPlayerState();
                        // The service's queue is replaced only when it is not preparing, playing
                        // or paused, so opening a different episode never interrupts current
                        // playback.
                        if (playerState != PlayerState.Preparing && playerState != PlayerState.Playing &&
                                playerState != PlayerState.Paused) {
                            episode.audioService.setPlaylist(episode.playlist);
                            episode.audioService.syncPlaylist();
                        }
                    }
                } else {
                    // Service didn't have a playlist, queue our current playlist as-is
                    episode.audioService.setPlaylist(episode.playlist);
                    episode.audioService.syncPlaylist();
                }

                // Playlist updated, so refresh the options menu
                episode.invalidateOptionsMenu();

                // Sync our local state with the service
                if (episode.audioService != null && episode.playlist.getCurrentIndex() == episode.trackIndex &&
                        episode.audioService.playerState == PlayerState.Paused) {
                    // The service is paused on our track, so the time blinks
                    AudioItem item = episode.playlist.getCurrentItem();
                    if (item != null && item.isSameAs(episode.audioService.getCurrentItem())) {
                        episode.startTimeBlinker();
                    }
                }
            } else {
                // No playlist of our own, check whether the service is running one started by
                // this activity.
                queuedPlaylist = episode.audioService.getPlaylist();

                // Adoption needs a non-empty queue and playback status 2. The owner check accepts
                // an exact class name match or the owner name appearing inside this class name.
                if (queuedPlaylist != null && queuedPlaylist.size() > 0 &&
                        episode.audioService.getMode() == 2) {
                    String className = episode.getClass().getName();
                    if (className.equals(queuedPlaylist.getOwnerClassName()) ||
                            className.contains(queuedPlaylist.getOwnerClassName())) {
                        // Keep using the playlist from the service
                        episode.playlist = queuedPlaylist;

                        // Activity is restarting and keeping an existing playlist
                        episode.showTrack(episode.playlist.getCurrentIndex());
                    }
                }
            }

        }
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		// Clearing audioService stops every listener and updater that checks it from calling the
		// service.
		episode.serviceBound = false;
		episode.audioService = null;
	}
}
