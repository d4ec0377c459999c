/*
 * Keeps the episode screen in step with the audio service by updating the play and pause buttons,
 * the seek bar, the blinking time label, the status text and the track shown. STATE_CHANGED
 * updates the display only when the service's item is this screen's track. Otherwise it resets the
 * seek bar and shows the play button. POSITION_CHANGED moves the seek bar and stores the position
 * with the cache service under the file URL, where updateSeekFromCache and syncSeekBarProgress
 * later read it back. TRACK_CHANGED loads the newly announced track into the screen.
 */
package com.stream.murotal.alquran;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/*
 * Used to receive audio service broadcast messages
 */
public class Podcast17060_Episode$AudioServiceReceiver extends BroadcastReceiver
{
	/**
	 * Activity whose display and fields each branch updates; fixed when the receiver is built.
	 */
	final Podcast17060_Episode episode;

	public Podcast17060_Episode$AudioServiceReceiver(Podcast17060_Episode episode)
	{
		super();
		this.episode = episode;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();

		if ("com.stream.murotal.alquran.broadcast.STATE_CHANGED".equals(action))
		{
			// Update the player display if the change was for the current track
			String state = intent.getStringExtra("com.stream.murotal.alquran.extra.STATE");
			int audioPlayerType = intent.getIntExtra("com.stream.murotal.alquran.extra.PLAYER_TYPE", 0);
			AudioItem currentItem = intent.getParcelableExtra("com.stream.murotal.alquran.extra.CURRENT_ITEM");

			// All conditions must hold: the broadcast comes from player type 2, a playlist exists,
			// the playlist's current index equals the track shown, and the broadcast item is the
			// playlist's current item. For example, if the service reports track 3 while the
			// screen shows track 5, 3 != 5 and the else branch resets the controls.
			if (audioPlayerType == 2 &&
					this.episode.playlist != null &&
					currentItem != null &&
					episode.playlist.getCurrentIndex() == episode.currentTrackIndex &&
					currentItem.isSameAs(episode.playlist.getCurrentItem())
					)
			{
				if (state == null)
				{
					return;
				}

				PlayerState playerState;
				try
				{
					// An unknown state name makes valueOf throw. The broadcast is then ignored and
					// the buttons stay as they were.
					playerState = PlayerState.valueOf(state);
				}
				catch (IllegalArgumentException e)
				{
					return;
				}

				episode.updatePlayPauseButtons(playerState == PlayerState.Playing);
				if (playerState == PlayerState.Playing)
				{
					episode.syncSeekBarProgress();
					episode.stopTimeBlinker();
					// resolveStatus prefers a state stored in the cache, such as DOWNLOADED, over
					// the PLAYING fallback.
					episode.updateStatusText(episode.resolveStatus(episode.getCurrentUrl(),
							CacheState.PLAYING));
				}
				else if (playerState == PlayerState.Paused)
				{
					// A paused track makes the current time label blink until the next
					// stopTimeBlinker call.
					episode.startTimeBlinker();
					episode.updateStatusText(CacheState.PAUSED);
				}
				else if (playerState == PlayerState.Stopped)
				{
					episode.resetSeekBar();
					episode.stopTimeBlinker();
					episode.updateStatusText(episode.resolveStatus(episode.getCurrentUrl(),
							CacheState.STOPPED));
				}
				else if (playerState == PlayerState.Preparing)
				{
					episode.stopTimeBlinker();
					if (episode.playlist != null)
					{
						AudioItem playlistItem = episode.playlist.getItem(episode.currentTrackIndex);
						// "Buffering" appears only for remote items the cache does not report as
						// cached. A local or cached item keeps its previous status text while
						// preparing.
						if (playlistItem != null && playlistItem.isRemote() &&
								(episode.cacheService == null ||
										!episode.cacheService.isCached(playlistItem.getUri())))
						{
							episode.setStatusText(episode.getString(R.string.buffering));
						}
					}
				}

				// Once playing, the "go to current track" item may need to be hidden or shown.
				if (playerState == PlayerState.Playing)
				{
					episode.updateGotoMenuItem();
				}
			}
			else
			{
				episode.resetSeekBar();
				episode.updatePlayPauseButtons(false);
				episode.stopTimeBlinker();
			}
		}
		else if ("com.stream.murotal.alquran.broadcast.POSITION_CHANGED".equals(action))
		{
			String file = intent.getStringExtra("com.stream.murotal.alquran.extra.FILE");
			if (this.episode.isCurrentFile(file))
			{
				int position = intent.getIntExtra("com.stream.murotal.alquran.extra.SEEK_POSITION", 0);
				if (episode.getSeekBar() != null)
				{
					// getSeekBar has just found the view, so the field is non-null here.
					episode.seekBar.setProgress(position);
					episode.setCurrentTime(TimeFormatter.formatMillis(position));
				}
				if (this.episode.cacheService != null)
				{
					// The position, in milliseconds, is kept per file URL so the track resumes
					// from here when shown or played again.
					this.episode.cacheService.putInt(file, position);
				}
			}
		}
		else if ("com.stream.murotal.alquran.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
		{
			// Now playing text is not shown on this screen
		}
		else if ("com.stream.murotal.alquran.broadcast.TRACK_CHANGED".equals(action))
		{
			// A missing extra yields -1. An index equal to the one shown does nothing, so only
			// real track switches reload the screen.
			int currentTrackIndex = intent.getIntExtra("com.stream.murotal.alquran.extra.TRACK_INDEX", -1);

			if (currentTrackIndex != this.episode.currentTrackIndex)
			{
				episode.loadTrack(currentTrackIndex);
			}
		}
		else if ("com.stream.murotal.alquran.broadcast.ERROR".equals(action) && this.episode.audioService != null)
		{
			episode.updateStatusText(CacheState.ERROR);
		}
	}
}
