/*
 * Reacts to broadcasts from the audio service for the episode screen. State changes are applied
 * only when they come from player type 2 and describe the track the episode shows, which must also
 * be the playlist's current item; any other state broadcast resets the progress and shows the play
 * button. Position changes move the seek bar and save the position per URI in the cache. Track
 * changes switch the shown track, and errors show the ERROR status while the service is bound.
 */
package com.stream.murotal.alquran;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast17068_Episode$AudioServiceReceiver extends BroadcastReceiver {
	/**
	 * The episode activity whose views, playlist and service references every branch uses.
	 */
	final Podcast17068_Episode episode;

	public Podcast17068_Episode$AudioServiceReceiver(Podcast17068_Episode episode) {
		this.episode = episode;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		if ("com.stream.murotal.alquran.broadcast.STATE_CHANGED".equals(action))
		{
			String state = intent.getStringExtra("com.stream.murotal.alquran.extra.STATE");
			// A missing player type reads as 0, which fails the player-type test, so the broadcast
			// falls into the reset branch.
			int playerType = intent.getIntExtra("com.stream.murotal.alquran.extra.PLAYER_TYPE", 0);
			
			// The current item is compared with the playlist's current item through isSameAs, so a
			// broadcast about another item does not update this screen.
			AudioItem extraCurrentItem = intent.getParcelableExtra("com.stream.murotal.alquran.extra.CURRENT_ITEM");
			
			// Three conditions must all hold: the broadcast comes from player type 2, the
			// playlist's current index is the track on screen, and the broadcast item matches the
			// playlist's current item.
			if ((playerType == 2) && (episode.playlist != null) && (extraCurrentItem != null) &&
					episode.playlist.getCurrentIndex() == episode.currentTrack &&
					extraCurrentItem.isSameAs(episode.playlist.getCurrentItem()))
			{
				// valueOf throws if the STATE extra is missing or is not a PlayerState name.
				PlayerState playerState = PlayerState.valueOf(state);
				
				// Only Playing shows the pause button; every other state shows the play button.
				episode.updatePlayPauseButtons(playerState == PlayerState.Playing);
				
				if (playerState == PlayerState.Playing)
				{
					episode.updateSeekBar();
					episode.stopTimeBlinker();
					// resolveState keeps a stored cache state such as DOWNLOADED; PLAYING is shown
					// only when the cache has no state for the URL.
					episode.showPlaybackStatus(episode.resolveState(episode.getCurrentUrl(), CacheState.PLAYING));
				}
				else if (playerState == PlayerState.Paused)
				{
					// Paused is the only handled state that starts the time blinker; Playing,
					// Stopped and Preparing stop it.
					episode.startTimeBlinker();
					episode.showPlaybackStatus(CacheState.PAUSED);
				}
				else if (playerState == PlayerState.Stopped)
				{
					// Stopping clears the seek bar and elapsed time to zero before the status is
					// set.
					episode.resetProgress();
					episode.stopTimeBlinker();
					episode.showPlaybackStatus(episode.resolveState(episode.getCurrentUrl(), CacheState.STOPPED));
				}
				else if (playerState == PlayerState.Preparing)
				{
					episode.stopTimeBlinker();
					
					// While preparing, "buffering" is shown only for remote items the cache does
					// not report as cached; local or cached items keep their status.
					if (episode.playlist != null)
					{
						AudioItem info = episode.playlist.getItem(episode.currentTrack);
						if (info != null)
						{
							if (info.isRemote())
							{
								if (episode.audioCache == null ||
									!episode.audioCache.isCached(info.getUri()))
								{
									episode.setStatusText(episode.getString(R.string.buffering));
								}
							}
						}
					}
				}
				
				// The Go-to item is refreshed only on Playing, when the service's track is
				// settled.
				if (PlayerState.valueOf(state) == PlayerState.Playing)
				{
					episode.updateGotoMenuItem();
				}
			}
			else
			{
				// Broadcasts about another player or track clear the progress, show the play
				// button and stop the blinker, so this screen never shows another track's
				// progress.
				episode.resetProgress();
				episode.updatePlayPauseButtons(false);
				episode.stopTimeBlinker();
			}
		}
		else if ("com.stream.murotal.alquran.broadcast.POSITION_CHANGED".equals(action))
		{
			// Position broadcasts carry the URI under the FILE extra; isCurrentFile rejects null,
			// empty and non-matching URIs.
			String uri = intent.getStringExtra("com.stream.murotal.alquran.extra.FILE");
			if (episode.isCurrentFile(uri))
			{
				// The position is in milliseconds, the same unit as the seek bar, whose maximum
				// showTrack sets to the duration in seconds times 1000.
				int seekPos = intent.getIntExtra("com.stream.murotal.alquran.extra.SEEK_POSITION", 0);
				if (episode.getSeekBar() != null)
				{
					// getSeekBar is used only to look up the view; the seekBar field it fills is
					// then set directly.
					episode.seekBar.setProgress(seekPos);
					episode.setCurrentTime(TimeFormatter.formatMillis(seekPos));
				}
				if (episode.audioCache != null)
				{
					// Saving the position per URI lets updateProgressFromCache restore it when the
					// track is shown again.
					episode.audioCache.putInt(uri, seekPos);
				}
			}
		}
		else if ("com.stream.murotal.alquran.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
		{
			// Nothing to update for the now-playing text
		}
		else if ("com.stream.murotal.alquran.broadcast.TRACK_CHANGED".equals(action))
		{
			// A missing index reads as -1.
			int trackIndex = intent.getIntExtra("com.stream.murotal.alquran.extra.TRACK_INDEX", -1);
			// showTrack runs only when the index differs from the shown track, so a repeat
			// broadcast for the same track does not redraw the views.
			if (trackIndex != episode.currentTrack)
			{
				episode.showTrack(trackIndex);
			}
		}
		else if ("com.stream.murotal.alquran.broadcast.ERROR".equals(action))
		{
			// Errors are shown only while the audio service is bound.
			if (episode.audioService != null)
			{
				episode.showPlaybackStatus(CacheState.ERROR);
			}
		}
	}
}
