/*
 * Handles Podcast17080's playlist manager broadcasts. A loaded or expanded playlist replaces the
 * activity's playlist, gets repeat off and the current play order, goes to the audio service and
 * the list, and is pushed into the service again if the service was playing the old one. A failed
 * load falls back to expanding the playlist from resources. The expanded broadcast and an
 * ERROR_EXPANDING error both stop the refresh spinner; saved broadcasts and other errors do
 * nothing.
 */
package com.stream.murotal.alquran;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives broadcasts about playlist loading and saving status
 */
public class Podcast17080$PlaylistManagerReceiver extends BroadcastReceiver
{
	/**
	 * Activity whose fields this receiver reads and replaces; it is set once by the constructor.
	 */
	final Podcast17080 activity;

	/**
	 * Create a new broadcast receiver
	 */
	public Podcast17080$PlaylistManagerReceiver(final Podcast17080 source)
	{
		activity = source;
	}

	/**
	 * Process an intent from the playlist manager
	 */
	@Override
	public void onReceive(final Context context, final Intent intent)
	{
		// A null action matches no branch, so such an intent is ignored.
		final String action = intent.getAction();

		if ("com.stream.murotal.alquran.Podcast17080.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
		{
			// Computed before activity.playlist is replaced, because it must compare the service
			// with the old playlist. A service with no playlist counts as playing it.
			final boolean isPlayingCurrentPlaylist = activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().matches(activity.playlist));

			// Repeat is forced off on every loaded playlist, while the shuffle mode is carried
			// over from the playlist or service that was current before.
			final RepeatMode repeatMode = RepeatMode.OFF;
			final ShuffleMode playOrder = activity.getPlayOrder();
			final Playlist list = Podcast17080_PlaylistManager.getCurrentPlaylist();

			if (list != null)
			{
				activity.playlist = list;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setShuffleMode(playOrder);
				activity.updateServicePlaylist(activity.playlist);
				activity.restoreListState(activity.getListView());
				// Only the load path saves here, since expandPlaylist already asks the manager to
				// save after expanding.
				activity.savePlaylist();

				if (isPlayingCurrentPlaylist)
				{
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.syncPlaylist();
				}

				activity.invalidateOptionsMenu();
			}
		}

		else if ("com.stream.murotal.alquran.Podcast17080.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
		{
			// No saved playlist was loaded, so the playlist is rebuilt from the track resources;
			// that answer comes back as PLAYLIST_EXPANDED.
			activity.expandPlaylist();
		}

		else if ("com.stream.murotal.alquran.Podcast17080.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
		{
			final boolean isPlayingCurrentPlaylist = activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().matches(activity.playlist));

			final RepeatMode repeatMode = RepeatMode.OFF;
			final ShuffleMode playOrder = activity.getPlayOrder();
			final Playlist list = Podcast17080_PlaylistManager.getCurrentPlaylist();

			if (list != null)
			{
				activity.playlist = list;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setShuffleMode(playOrder);
				activity.updateServicePlaylist(activity.playlist);
				activity.restoreListState(activity.getListView());

				if (isPlayingCurrentPlaylist)
				{
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.syncPlaylist();
				}

				activity.invalidateOptionsMenu();
			}

			// Runs even when no playlist came back, so the spinner that expandPlaylist started
			// stops in either case.
			activity.hideRefreshProgress();
		}

		else if ("com.stream.murotal.alquran.Podcast17080.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
		{
			// Nothing to do when saved
		}

		else if ("com.stream.murotal.alquran.Podcast17080.PlaylistManager.broadcast.ERROR".equals(action))
		{
			// Without this extra the error is ignored.
			final String statusName = intent.getStringExtra("com.stream.murotal.alquran.PlaylistManager.extra.STATUS");

			if (statusName != null)
			{
				// valueOf throws IllegalArgumentException if the extra is not an exact
				// PlaylistStatus constant name.
				final PlaylistStatus status = PlaylistStatus.valueOf(statusName);

				switch (status)
				{
					// Only a failed expansion needs handling, because only expansion shows the
					// refresh spinner.
					case ERROR_EXPANDING:
						activity.hideRefreshProgress();
						break;

					default:
						break;
				}
			}
		}
	}
}
