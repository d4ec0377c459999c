package com.stream.murotal.alquran;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Connects Podcast17063's player screen to the AudioService: adopts the service's instance of the
 * same list, or hands it this list when it plays nothing else.
 */
final class Podcast17063AudioConnection implements ServiceConnection {
	final Podcast17063_Episode episode;

	Podcast17063AudioConnection(Podcast17063_Episode episode) {
		this.episode = episode;
	}

	/**
	 * A service list that is preparing, playing or paused is never replaced, so binding never cuts
	 * off playback. Without a list of its own the screen adopts the service's list when it belongs
	 * to this screen, and shows its current track.
	 */
	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		episode.audioService = (AudioService) ((ServiceBinder) service).getService();
		if (episode.audioService == null) {
			return;
		}
		episode.serviceBound = true;
		Playlist current = episode.audioService.getPlaylist();
		if (episode.playlist != null) {
			if (current != null && current.size() != 0 && episode.playlist.matches(current)) {
				episode.playlist = current;
			} else if (current == null || current.size() == 0
					|| (current.getPlayerState() != PlayerState.Preparing && current.getPlayerState() != PlayerState.Playing
					&& current.getPlayerState() != PlayerState.Paused)) {
				episode.audioService.setPlaylist(episode.playlist);
				episode.audioService.syncPlaylist();
			}
		} else if (current != null && current.size() > 0 && episode.audioService.getMode() == 2
				&& (episode.getClass().getName().equals(current.getOwnerClassName())
						|| episode.getClass().getName().contains(current.getId()))) {
			episode.playlist = current;
			episode.showTrack(current.getCurrentIndex());
		}
		episode.updateSeekBar();
		episode.invalidateOptionsMenu();
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		episode.serviceBound = false;
		episode.audioService = null;
	}
}
