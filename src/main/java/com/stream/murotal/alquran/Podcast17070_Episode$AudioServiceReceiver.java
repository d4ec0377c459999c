/*
 * Applies playback broadcasts from the audio service to the episode activity: player state, seek
 * position, track changes and errors. State changes are applied only when the broadcast concerns
 * player type 2, the playlist item the service reports and the track the activity shows; otherwise
 * the screen is reset to its idle look. Position updates move the seek bar and are also saved per
 * file in the cache service, which is where refreshProgress and updateSeekBar read resume
 * positions.
 */
package com.stream.murotal.alquran;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast17070_Episode$AudioServiceReceiver extends BroadcastReceiver {
	
	final Podcast17070_Episode episode;
	
	public Podcast17070_Episode$AudioServiceReceiver(Podcast17070_Episode episode) {
		super();
		this.episode = episode;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
	
		String action = intent.getAction();
		if("com.stream.murotal.alquran.broadcast.STATE_CHANGED".equals(action)) {
			String stateName = intent.getStringExtra("com.stream.murotal.alquran.extra.STATE");
			// A missing player type reads as 0, which fails the type-2 test below and so takes the
			// reset branch.
			int playerType = intent.getIntExtra("com.stream.murotal.alquran.extra.PLAYER_TYPE", 0);
			AudioItem trackData = (AudioItem)intent.getParcelableExtra("com.stream.murotal.alquran.extra.CURRENT_ITEM");
			// The broadcast is applied only if all of these hold: player type is 2, a playlist is
			// loaded, an item is attached, the playlist's current index is the shown track, and
			// that item matches the broadcast one. Any failure resets the seek bar, shows the play
			// button and stops the blinking time.
			if(playerType != 2
				|| episode.playlist == null
				|| trackData == null
				|| episode.playlist.getCurrentIndex() != episode.currentTrack
				|| !trackData.isSameAs(episode.playlist.getCurrentItem())) {
				episode.resetProgress();
				episode.setPlayPauseButtons(false);
				episode.stopTimeBlinker();
			}
			else {
				episode.applyPlayerState(PlayerState.valueOf(stateName));
				// Entering Playing may change whether the go-to-current-track menu entry should be
				// visible.
				if(PlayerState.valueOf(stateName) == PlayerState.Playing)episode.updateGotoItem();
			}
		}
		else if("com.stream.murotal.alquran.broadcast.POSITION_CHANGED".equals(action)) {
			String filename = intent.getStringExtra("com.stream.murotal.alquran.extra.FILE");
			// isCurrentFile rejects null and empty names, so position updates for other files are
			// ignored.
			if(episode.isCurrentFile(filename)) {
				int seekPos = intent.getIntExtra("com.stream.murotal.alquran.extra.SEEK_POSITION", 0);
				if(episode.getSeekBar() != null) {
					// The position is in milliseconds, matching the seek bar's max set from the
					// duration in ms.
					episode.seekBar.setProgress(seekPos);
					episode.setCurrentTime(TimeFormatter.formatMillis(seekPos));
				}
				if(episode.cacheService != null) {
					// Storing the position under the file name lets refreshProgress restore it
					// when the track is shown again.
					episode.cacheService.putInt(filename, seekPos);
				}
			}
		}
		else if("com.stream.murotal.alquran.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
			// Now playing text changes are ignored here
		}
		else if("com.stream.murotal.alquran.broadcast.TRACK_CHANGED".equals(action)) {
			// A missing index reads as -1. Only an index different from the shown one calls
			// showTrack, which ignores an index with no item.
			int trackIndex = intent.getIntExtra("com.stream.murotal.alquran.extra.TRACK_INDEX", -1);
			if(trackIndex != episode.currentTrack) {
				episode.showTrack(trackIndex);
			}
		}
		else if("com.stream.murotal.alquran.broadcast.ERROR".equals(action)) {
			// A player error is reported only while the activity holds a bound audio service.
			if(episode.audioService != null) {
				episode.showStatus(CacheState.ERROR);
			}
		}
	}	
}
