package com.stream.murotal.alquran;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * AudioService Module BroadcastReceiver; receives info from
 * audio player and passes it onto the appropriate screen elements
 *
 */
public class Podcast17062_Episode$AudioServiceReceiver extends BroadcastReceiver
{
	// Receiver owner
	final Podcast17062_Episode episode;

	/**
	 * Construct the receiver
	 */
	public Podcast17062_Episode$AudioServiceReceiver(Podcast17062_Episode episode)
	{
		this.episode = episode;
	}

	/**
	 * Receive a new intent
	 */
	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		if ("com.stream.murotal.alquran.broadcast.STATE_CHANGED".equals(action))
		{
			String value = intent.getStringExtra("com.stream.murotal.alquran.extra.STATE");
			int playerType = intent.getIntExtra("com.stream.murotal.alquran.extra.PLAYER_TYPE", 0);
			AudioItem currentItem = (AudioItem)intent.getParcelableExtra("com.stream.murotal.alquran.extra.CURRENT_ITEM");
			// Applies the new state only for player type 2, when the playlist's current index is
			// the displayed track and the broadcast item is that same item. STATE must name a
			// PlayerState constant for valueOf.
			if (playerType == 2 && episode.playlist != null && currentItem != null &&
				episode.playlist.getCurrentIndex() == episode.currentTrackIndex && currentItem.isSameAs(episode.playlist.getCurrentItem()))
			{
				// Update the screen for the new player state
				Podcast17062_Episode.applyPlayerState(episode, PlayerState.valueOf(value));

				// See if we invalidate the "Go to Current" menu item
				if (PlayerState.valueOf(value) == PlayerState.Playing)
				{
					episode.updateGotoMenuItem();
				}
			}
			else
			{
				// Change the seekbar to reflect paused state
				episode.resetProgress();
				// Any other player or track: the screen falls back to a reset, paused look.
				Podcast17062_Episode.showPlayButton(episode);
				episode.stopTimeBlinker();
			}
		}
		else
		if ("com.stream.murotal.alquran.broadcast.POSITION_CHANGED".equals(action))
		{
			// Position changed
			String uri = intent.getStringExtra("com.stream.murotal.alquran.extra.FILE");
			// Positions for other files are ignored.
			if (episode.isCurrentFile(uri))
			{
				// Get the new position
				int value = intent.getIntExtra("com.stream.murotal.alquran.extra.SEEK_POSITION", 0);
				if (episode.getSeekBar() != null)
				{
					episode.seekBar.setProgress(value);
					episode.setCurrentTime(TimeFormatter.formatMillis(value));
				}
				if (episode.audioCache != null)
				{
					// The position is cached so the track resumes from it later.
					episode.audioCache.putInt(uri, value);
				}
			}
		}
		else
		if ("com.stream.murotal.alquran.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
		{
			// Not implemented on this screen
		}
		else
		if ("com.stream.murotal.alquran.broadcast.TRACK_CHANGED".equals(action))
		{
			// The track has changed
			int newIndex = intent.getIntExtra("com.stream.murotal.alquran.extra.TRACK_INDEX", -1);
			if (newIndex != episode.currentTrackIndex)
			{
				Podcast17062_Episode.loadTrack(episode, newIndex);
			}
		}
		else
		if ("com.stream.murotal.alquran.broadcast.ERROR".equals(action))
		{
			// Errors are shown only while the service is bound.
			if (episode.audioService != null)
			{
				Podcast17062_Episode.updateStatusText(episode, CacheState.ERROR);
			}
		}
	}
}
