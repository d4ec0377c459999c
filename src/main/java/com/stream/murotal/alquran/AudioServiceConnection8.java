package com.stream.murotal.alquran;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * AudioService connection for the Podcast17061 player screen.
 */
final class AudioServiceConnection8 implements ServiceConnection {

	final Podcast17061_Episode episode;

	AudioServiceConnection8(Podcast17061_Episode episode) {
		this.episode = episode;
	}

	/**
	 * Decides whether to adopt the service's playlist or to hand it this one.
	 */
	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		episode.audioService = (AudioService) ((ServiceBinder) service).getService();

		if (episode.audioService != null) {
			episode.audioBound = true;
			episode.updateSeekBar();

			if (episode.playlist != null) {
				Playlist playlist = episode.audioService.getPlaylist();
				// A missing or empty service playlist is always replaced by this one.
				if (playlist != null && playlist.size() != 0) {
					if (episode.playlist.matches(playlist)) {
						// For the same list, the service's instance is taken over.
						episode.playlist = playlist;
					} else if (playlist.getPlayerState() != PlayerState.Preparing
							&& playlist.getPlayerState() != PlayerState.Playing
							&& playlist.getPlayerState() != PlayerState.Paused) {
						// Another list is replaced only when it is not preparing, playing or
						// paused, so playback already running is never cut off.
						episode.audioService.setPlaylist(episode.playlist);
						episode.audioService.syncPlaylist();
					}
				} else {
					episode.audioService.setPlaylist(episode.playlist);
					episode.audioService.syncPlaylist();
				}

				// The menu is rebuilt once the playlist has settled.
				episode.invalidateOptionsMenu();

				// The time blinks when this track is the service's current item and the
				// player is paused.
				if (episode.playlist.getCurrentIndex() == episode.trackIndex
						&& episode.audioService.getState() == PlayerState.Paused) {
					AudioItem item = episode.playlist.getCurrentItem();
					if (item != null && item.isSameAs(episode.audioService.getCurrentItem())) {
						episode.startTimeBlinker();
					}
				}
			} else {
				// Without a playlist of its own, the screen takes over the service's list when the
				// service last played for these screens (player type 2) and the list is this
				// screen's.
				Playlist playlist = episode.audioService.getPlaylist();
				if (playlist != null && playlist.size() > 0 && episode.audioService.getMode() == 2) {
					String className = episode.getClass().getName();
					if (className.equals(playlist.getOwnerClassName()) || className.contains(playlist.getId())) {
						episode.playlist = playlist;
						episode.showTrack(episode.playlist.getCurrentIndex());
					}
				}
			}
		}
	}

	/**
	 * Clearing audioService makes the seek listener and the runnables skip player calls.
	 */
	@Override
	public void onServiceDisconnected(ComponentName name) {
		episode.audioBound = false;
		episode.audioService = null;
	}
}
