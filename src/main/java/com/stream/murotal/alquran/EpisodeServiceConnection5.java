/*
 * Binding callback for the audio service on the episode screen that reconciles the screen's
 * playlist with the one the service holds. When the screen has a playlist, an empty service
 * receives it. A matching service playlist replaces the screen's own, so both share one object. A
 * different service playlist is replaced only when the player is not preparing, playing or paused.
 * Without a screen playlist, the service's playlist is taken over if the service mode is 2 and its
 * owner class name equals or is contained in this screen's class name; its current track is then
 * loaded.
 */
package com.stream.murotal.alquran;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class EpisodeServiceConnection5 implements ServiceConnection {
	final Podcast17069_Episode episode;

	EpisodeServiceConnection5(Podcast17069_Episode episode) {
		this.episode = episode;
	}

	@Override
	public final void onServiceConnected(ComponentName className, IBinder service) {
		episode.audioService = (AudioService) ((ServiceBinder) service).getService();
		if (episode.audioService != null) {
			episode.serviceBound = true;

			episode.syncProgress();
			if (episode.playlist != null) {
				Playlist playlist = episode.audioService.getPlaylist();
				if (playlist == null || playlist.size() == 0) {
					episode.audioService.setPlaylist(episode.playlist);
					episode.audioService.syncPlaylist();
				}
				else {
					if (episode.playlist.matches(playlist)) {
						episode.playlist = playlist;
					}
					else {
						if (playlist.getPlayerState() != PlayerState.Preparing && playlist.getPlayerState() != PlayerState.Playing && playlist.getPlayerState() != PlayerState.Paused) {
							episode.audioService.setPlaylist(episode.playlist);
							episode.audioService.syncPlaylist();
						}
					}
				}

				episode.invalidateOptionsMenu();
				// Paused on this very track, the time blinks.
				if (episode.audioService != null && episode.playlist.getCurrentIndex() == episode.trackIndex && episode.audioService.getState() == PlayerState.Paused) {
					AudioItem item = episode.playlist.getCurrentItem();
					if (item != null && item.isSameAs(episode.audioService.getCurrentItem())) {
						episode.startTimeBlinker();
					}
				}
			}
			else {
				final Playlist playlist = episode.audioService.getPlaylist();
				if (playlist != null && playlist.size() > 0 && episode.audioService.getMode() == 2) {
					String className1 = episode.getClass().getName();
					if (className1.equals(playlist.getOwnerClassName()) || className1.contains(playlist.getOwnerClassName())) {
						episode.playlist = playlist;
						episode.loadTrack(episode.playlist.getCurrentIndex());
					}
				}
			}
		}
	}

	@Override
	public final void onServiceDisconnected(ComponentName className) {
		episode.serviceBound = false;
		episode.audioService = null;
	}
}
