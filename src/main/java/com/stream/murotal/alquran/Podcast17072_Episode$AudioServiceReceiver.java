/*
 * Keeps the episode screen in step with playback broadcasts from the audio service. STATE_CHANGED
 * updates buttons, seek bar, the blinking time and the status only when it comes from player type
 * 2 and names the item at the episode's shown track; any other state broadcast resets the screen
 * to not playing. POSITION_CHANGED moves the seek bar and stores the position in the cache,
 * TRACK_CHANGED switches the shown track, and ERROR shows an error status while a service is
 * bound. NOW_PLAYING_TEXT_CHANGED is received but ignored.
 */
package com.stream.murotal.alquran;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast17072_Episode$AudioServiceReceiver extends BroadcastReceiver{
	final Podcast17072_Episode episode;
	
	public Podcast17072_Episode$AudioServiceReceiver(
			Podcast17072_Episode podcast17072_Episode) {
		super();
		this.episode = podcast17072_Episode;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		if ("com.stream.murotal.alquran.broadcast.STATE_CHANGED".equals(action)) {
			String state = intent.getStringExtra("com.stream.murotal.alquran.extra.STATE");
			int playerType = intent.getIntExtra("com.stream.murotal.alquran.extra.PLAYER_TYPE",
					0);
			AudioItem currentItem = intent
					.getParcelableExtra("com.stream.murotal.alquran.extra.CURRENT_ITEM");

			// All five checks must hold: player type 2, a playlist, a current item, the playlist's
			// current index equal to the shown track, and that item matching the broadcast one.
			if ((playerType == 2)
					&& (episode.playlist != null)
					&& (currentItem != null)
					&& (episode.playlist.getCurrentIndex() == episode.currentTrackIndex)
					&& (currentItem.isSameAs(episode.playlist
							.getCurrentItem()))) {
				// The STATE extra must be a PlayerState constant name; valueOf throws on null or
				// unknown text.
				PlayerState status = PlayerState.valueOf(state);

				episode.updateButtons(status == PlayerState.Playing);

				if (status == PlayerState.Playing) {
					episode.updateSeekBar();

					episode.stopTimeBlinker();

					episode.showStatus(episode.statusOrDefault(episode
							.getCurrentUrl(), CacheState.PLAYING));
				} else {
					// Only Paused starts the blinking time display; Playing, Stopped and Preparing
					// all stop it.
					if (status == PlayerState.Paused) {
						episode.startTimeBlinker();
						episode.showStatus(CacheState.PAUSED);
					} else {
						if (status == PlayerState.Stopped) {
							episode.resetProgress();
							episode.stopTimeBlinker();

							episode.showStatus(episode.statusOrDefault(
									episode.getCurrentUrl(),
									CacheState.STOPPED));
						} else {
							if (status == PlayerState.Preparing) {
								episode.stopTimeBlinker();

								if (episode.playlist != null) {
									AudioItem item = episode.playlist
											.getItem(episode.currentTrackIndex);
									if ((item != null)
											&& (item
													.isDownloadable())) {
										// Buffering text appears only for downloadable tracks when
										// no cache service is bound or the cache has no copy of
										// the URI.
										if ((episode.audioCacheService == null)
												|| (!episode.audioCacheService
														.isCached(item.getUri()))) {
											episode.setStatusText(episode
													.getString(R.string.buffering));
										}
									}

								}

							}
						}
					}
				}

				// The go-to-track menu item is refreshed only once playback has begun.
				if (PlayerState.valueOf(state) == PlayerState.Playing) {
					episode.updateGotoItem();
				}
			} else {
				// A state broadcast for another player or another track means the shown track is
				// not playing, so progress, buttons and blinker return to idle.
				episode.resetProgress();
				episode.updateButtons(false);
				episode.stopTimeBlinker();
			}
		} else if ("com.stream.murotal.alquran.broadcast.POSITION_CHANGED".equals(action)) {
			String fileName = intent.getStringExtra("com.stream.murotal.alquran.extra.FILE");
			if (episode.isCurrentTrack(fileName)) {
				int position = intent.getIntExtra(
						"com.stream.murotal.alquran.extra.SEEK_POSITION", 0);
				// Position is in milliseconds; the same value goes into the cache so
				// updateProgressFromCache can restore it when the track is shown again.
				if (episode.getSeekBar() != null) {
					episode.seekBar.setProgress(position);
					episode.setCurrentTime(TimeFormatter.formatMillis(position));
				}
				if (episode.audioCacheService != null) {
					episode.audioCacheService.putInt(fileName, position);
				}
			}
		} else if (!"com.stream.murotal.alquran.broadcast.NOW_PLAYING_TEXT_CHANGED"
				.equals(action)) {
			if ("com.stream.murotal.alquran.broadcast.TRACK_CHANGED".equals(action)) {
				int trackIndex = intent.getIntExtra(
						"com.stream.murotal.alquran.extra.TRACK_INDEX", -1);
				// Only a different index redraws the screen, so repeated broadcasts for the shown
				// track change nothing.
				if (trackIndex != episode.currentTrackIndex) {
					episode.showTrack(trackIndex);
				}
			} else {
				if ("com.stream.murotal.alquran.broadcast.ERROR".equals(action)) {
					if (episode.audioService != null) {
						episode.showStatus(CacheState.ERROR);
					}
				}
			}
		}
	}
}
