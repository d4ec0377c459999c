/*
 * Mirrors the audio service onto the episode screen. Player state is applied only when the service
 * is on the screen's own track. Position updates move the seek bar and save a resume point for the
 * shown file. A track change reloads the screen with the new index.
 */
package com.stream.murotal.alquran;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

// Receives broadcasts from the audio service when audio state changes
public class Podcast17071_Episode$AudioServiceReceiver extends BroadcastReceiver {

		final Podcast17071_Episode episode;

		public Podcast17071_Episode$AudioServiceReceiver(Podcast17071_Episode episode) {
			super();
			this.episode = episode;
		}

		@Override
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();

			if("com.stream.murotal.alquran.broadcast.STATE_CHANGED".equals(action)) {
				String state = intent.getStringExtra("com.stream.murotal.alquran.extra.STATE");
				int playerType = intent.getIntExtra("com.stream.murotal.alquran.extra.PLAYER_TYPE", 0);
				AudioItem currentItem = (AudioItem) intent.getParcelableExtra("com.stream.murotal.alquran.extra.CURRENT_ITEM");

				// The state is applied only for player type 2, with the playlist's current index
				// equal to the shown trackIndex and the broadcast item matching the playlist's
				// current item. Any other case resets progress, shows the play button and stops
				// the time blinking.
				if(playerType == 2 && episode.playlist != null && currentItem != null && episode.playlist.getCurrentIndex() == episode.trackIndex && currentItem.isSameAs(episode.playlist.getCurrentItem())) {
					// STATE must name a PlayerState constant or valueOf throws.
					episode.updatePlayerState(PlayerState.valueOf(state));

					if(PlayerState.valueOf(state) == PlayerState.Playing) {
						episode.updateGotoItem();
					}
				} else {
					episode.resetProgress();
					episode.setPlayPauseVisibility(false);
					episode.stopTimeBlinker();
				}
			} else if("com.stream.murotal.alquran.broadcast.POSITION_CHANGED".equals(action)) {
				String filename = intent.getStringExtra("com.stream.murotal.alquran.extra.FILE");

				if(episode.isCurrentFile(filename)) {
					int pos = intent.getIntExtra("com.stream.murotal.alquran.extra.SEEK_POSITION", 0);

					if(episode.getSeekBar() != null) {
						episode.seekBar.setProgress(pos);
						episode.setCurrentTimeText(TimeFormatter.formatMillis(pos));
					}

					if(episode.cacheService != null) {
						// The position is also saved per file, which is where restoreSeekProgress
						// and updateSeekBar read the resume point from.
						episode.cacheService.putInt(filename, pos);
					}
				}
			} else if("com.stream.murotal.alquran.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				// The now-playing text is not shown on this screen.
			} else if("com.stream.murotal.alquran.broadcast.TRACK_CHANGED".equals(action)) {
				int newTrackIndex = intent.getIntExtra("com.stream.murotal.alquran.extra.TRACK_INDEX", -1);

				// -1 is the default when the extra is absent; an index equal to the shown one
				// skips the reload.
				if(newTrackIndex != episode.trackIndex) {
					episode.loadTrack(newTrackIndex);
				}
			} else if("com.stream.murotal.alquran.broadcast.ERROR".equals(action)) {
				if(episode.audioService != null) {
					episode.setStatusText(CacheState.ERROR);
				}
			}
		}
	}
