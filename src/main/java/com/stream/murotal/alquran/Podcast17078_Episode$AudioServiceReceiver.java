/*
 * Keeps the episode screen in step with AudioService broadcasts. STATE_CHANGED drives the play and
 * pause buttons, the seek bar, the blinking time label and the status text, but only after
 * checking that the broadcast is for player type 2 and for the very track the episode shows;
 * otherwise the screen falls back to its idle look. POSITION_CHANGED moves the seek bar and saves
 * the position in the cache service, and TRACK_CHANGED loads the new track when it differs from
 * the shown one.
 */
package com.stream.murotal.alquran;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast17078_Episode$AudioServiceReceiver extends BroadcastReceiver {
	final Podcast17078_Episode episode;

	public Podcast17078_Episode$AudioServiceReceiver(final Podcast17078_Episode episode) {
		this.episode = episode;
	}

	@Override
	public void onReceive(final Context context, final Intent intent) {
		final String action = intent.getAction();
		if ("com.stream.murotal.alquran.broadcast.STATE_CHANGED".equals(action)) {
			final String state = intent.getStringExtra("com.stream.murotal.alquran.extra.STATE");
			final int playerType = intent.getIntExtra("com.stream.murotal.alquran.extra.PLAYER_TYPE", 0);
			final AudioItem currentItem = (AudioItem)intent.getParcelableExtra("com.stream.murotal.alquran.extra.CURRENT_ITEM");
			// Any mismatch counts as not playing this track: another player type, no playlist, no
			// item in the broadcast, a playlist current index other than the shown track, or a
			// different item. Progress is then cleared and the play button shown.
			if (playerType != 2 || episode.playlist == null || currentItem == null || (episode.playlist.getCurrentIndex() != episode.currentTrackIndex) || !currentItem.isSameAs(episode.playlist.getCurrentItem())) {
				episode.resetProgress();
				episode.updatePlayPauseButtons(false);
				episode.stopTimeBlinker();

				return;
			}

			final PlayerState playerState = PlayerState.valueOf(state);
			episode.updatePlayPauseButtons(playerState == PlayerState.Playing);

			if (playerState == PlayerState.Playing) {
				episode.refreshSeekBar();
				episode.stopTimeBlinker();
				// resolveStatus prefers what the cache knows about the url, for example
				// DOWNLOADED, and falls back to PLAYING only when the cache reports NONE.
				episode.updateStatusText(episode.resolveStatus(episode.getCurrentUri(), CacheState.PLAYING));
			} else if (playerState == PlayerState.Paused) {
				// Paused is the only state that starts the blinker; each other handled state stops
				// it.
				episode.startTimeBlinker();
				episode.updateStatusText(CacheState.PAUSED);
			} else if (playerState == PlayerState.Stopped) {
				episode.resetProgress();
				episode.stopTimeBlinker();
				episode.updateStatusText(episode.resolveStatus(episode.getCurrentUri(), CacheState.STOPPED));
			} else if (playerState == PlayerState.Preparing) {
				episode.stopTimeBlinker();
				if (episode.playlist != null) {
					final AudioItem item2 = episode.playlist.getItem(episode.currentTrackIndex);
					if (item2 != null && item2.isDownloadable()) {
						if (episode.cacheService == null || !episode.cacheService.isCached(item2.getUri())) {
							// The buffering text is shown only for a downloadable item the cache
							// does not report as cached, or when no cache service is bound.
							episode.setStatusText(episode.getString(R.string.buffering));
						}
					}
				}
			}

			// The state string is parsed a second time here, so this runs after the status text
			// above has already been set.
			if (PlayerState.valueOf(state) == PlayerState.Playing) {
				episode.updateGotoMenuItem();
			}
		} else if ("com.stream.murotal.alquran.broadcast.POSITION_CHANGED".equals(action)) {
			final String file = intent.getStringExtra("com.stream.murotal.alquran.extra.FILE");
			if (episode.isCurrentUri(file)) {
				final int seekPosition = intent.getIntExtra("com.stream.murotal.alquran.extra.SEEK_POSITION", 0);
				if (episode.getSeekBar() != null) {
					episode.seekBar.setProgress(seekPosition);
					episode.setCurrentTimeText(TimeFormatter.formatMillis(seekPosition));
				}
				if (episode.cacheService != null) {
					// Saving each reported position under the file's uri lets restoreProgressFor
					// and refreshSeekBar show it again later.
					episode.cacheService.putInt(file, seekPosition);
				}
			}
		} else if ("com.stream.murotal.alquran.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
			// nothing to update here
		} else if ("com.stream.murotal.alquran.broadcast.TRACK_CHANGED".equals(action)) {
			// A missing index extra gives -1, which is passed to loadTrack whenever it differs
			// from the shown index.
			final int position = intent.getIntExtra("com.stream.murotal.alquran.extra.TRACK_INDEX", -1);
			if (position != episode.currentTrackIndex) {
				episode.loadTrack(position);
			}
		} else if ("com.stream.murotal.alquran.broadcast.ERROR".equals(action)) {
			// Player errors change the status only while the audio service is bound.
			if (episode.audioService != null) {
				episode.updateStatusText(CacheState.ERROR);
			}
		}
	}
}
