/*
 * Relays audio-service broadcasts to the episode screen it was built with. A playback-state change
 * updates buttons and status only when its player type is 2 (the value this screen puts in its
 * PLAY intents), the playlist's current index is the track on screen and the broadcast item is the
 * playlist's current item. Any other state change resets the seek bar, shows the play button and
 * stops the blinking time. Position changes for the shown file move the seek bar and are saved in
 * the audio cache; track changes switch the screen to the new track.
 */
package com.stream.murotal.alquran;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast17067_Episode$AudioServiceReceiver extends BroadcastReceiver {
	/**
	 * The screen whose fields and methods each broadcast is applied to.
	 */
	final Podcast17067_Episode episode;
	
	public Podcast17067_Episode$AudioServiceReceiver(Podcast17067_Episode e) {
		episode = e;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();
		
		if ("com.stream.murotal.alquran.broadcast.STATE_CHANGED".equals(action)) {
			String state = intent.getStringExtra("com.stream.murotal.alquran.extra.STATE");
			int playerType = intent.getIntExtra("com.stream.murotal.alquran.extra.PLAYER_TYPE", 0);
			
			// Only change the play button state if this intent matches the active AudioItem
			AudioItem item = (AudioItem) intent.getParcelableExtra("com.stream.murotal.alquran.extra.CURRENT_ITEM");	
			if (playerType == 2 && episode.playlist != null && item != null && 
					episode.playlist.getCurrentIndex() == episode.currentTrack && item.isSameAs(episode.playlist.getCurrentItem())) {
				
				// The STATE extra must hold the exact name of a PlayerState constant; it is parsed
				// again below to see whether the go-to-current menu item needs checking.
				episode.updatePlayerState(PlayerState.valueOf(state));

				if (PlayerState.valueOf(state) == PlayerState.Playing) {
					episode.updatePlayMenuVisibility();
				}
			} else {
				episode.resetProgress();
				episode.updatePlayPauseButtons(false);
				episode.stopTimeBlinker();
			}
		}
		else if ("com.stream.murotal.alquran.broadcast.POSITION_CHANGED".equals(action)) {
			String file = intent.getStringExtra("com.stream.murotal.alquran.extra.FILE");

			// isCurrentFile is false for a null or empty name, so position updates without a file
			// are dropped.
			if (episode.isCurrentFile(file)) {
				int position = intent.getIntExtra("com.stream.murotal.alquran.extra.SEEK_POSITION", 0);

				if (episode.getSeekBar() != null) {
					// Positions are in milliseconds, matching the seek bar maximum of duration ×
					// 1000 set in showTrack.
					episode.seekBar.setProgress(position);

					episode.setCurrentTime(TimeFormatter.formatMillis(position));
				}

				if (episode.audioCache != null) {
					// Storing the position per URL lets restoreProgress put the seek bar back when
					// this track is shown again.
					episode.audioCache.putInt(file, position);
				}
			}
		}
		// The now playing text is not shown on this screen
		else if ("com.stream.murotal.alquran.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {

		}
		else if ("com.stream.murotal.alquran.broadcast.TRACK_CHANGED".equals(action)) {
			int track = intent.getIntExtra("com.stream.murotal.alquran.extra.TRACK_INDEX", -1);

			// Only a different index calls showTrack, so repeated broadcasts for the same track do
			// not rebuild the screen.
			if (track != episode.currentTrack) {
				episode.showTrack(track);
			}
		}
		else if ("com.stream.murotal.alquran.broadcast.ERROR".equals(action)) {
			// The error state is shown only while the audio service is bound.
			if (episode.audioService != null) {
				episode.setStatus(CacheState.ERROR);
			}
		}
	}
};
