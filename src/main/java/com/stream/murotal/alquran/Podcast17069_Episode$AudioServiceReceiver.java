/*
 * Listens to the audio service's broadcasts and drives the episode screen from them. A state
 * change is applied only when it comes from player type 2 and the broadcast item is both the
 * playlist's current item and the visible track. Any other state change resets the seek bar, shows
 * the play button and stops the blinker. Position updates move the seek bar and are written to the
 * cache service as the resume position for that uri, and a track change from the service reloads
 * the screen for the new index.
 */
package com.stream.murotal.alquran;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Handles audio service broadcasts and keeps buttons, time blinker and seek bar in step with the
 * player.
 */
public class Podcast17069_Episode$AudioServiceReceiver extends BroadcastReceiver {
	
	/**
	 * Activity updated by every branch; fixed at construction.
	 */
	final Podcast17069_Episode episode;

	public Podcast17069_Episode$AudioServiceReceiver(Podcast17069_Episode activity) {
		episode = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {

		String action = intent.getAction();
		if ("com.stream.murotal.alquran.broadcast.STATE_CHANGED".equals(action)) {
			// update play buttons when state changes
			String state = intent.getStringExtra("com.stream.murotal.alquran.extra.STATE");
			int playerType = intent.getIntExtra("com.stream.murotal.alquran.extra.PLAYER_TYPE", 0);
			AudioItem currentItem = intent.getParcelableExtra("com.stream.murotal.alquran.extra.CURRENT_ITEM");
			// All five conditions must hold: player type 2, a loaded playlist, an item in the
			// broadcast, the playlist's current index equal to the shown track, and the broadcast
			// item matching the playlist's current item.
			boolean itemMatches = playerType == 2 
					&& episode.playlist != null 
					&& currentItem != null 
					&& episode.playlist.getCurrentIndex() == episode.trackIndex 
					&& currentItem.isSameAs(episode.playlist.getCurrentItem());
			if (itemMatches) {
				Podcast17069_Episode.applyPlayerState(episode, PlayerState.valueOf(state));
				// Once playback starts, the goto-track menu item's visibility is checked again
				// against the playlist's current index.
				if (PlayerState.valueOf(state) == PlayerState.Playing) {
					episode.updateGotoTrackMenu();
				}
			}
			else {
				episode.resetProgress();
				Podcast17069_Episode.showPlayButton(episode);
				episode.stopTimeBlinker();
			}
		}
		else if ("com.stream.murotal.alquran.broadcast.POSITION_CHANGED".equals(action)) {
			// update the seek bar when position changes
			String file = intent.getStringExtra("com.stream.murotal.alquran.extra.FILE");
			// isCurrentTrack rejects null or empty file extras, so a position for another track or
			// with no file is dropped.
			if (episode.isCurrentTrack(file)) {
				int msec = intent.getIntExtra("com.stream.murotal.alquran.extra.SEEK_POSITION", 0);
				if (episode.getSeekBar() != null) {
					episode.seekBar.setProgress(msec);
					episode.setCurrentTimeText(TimeFormatter.formatMillis(msec));
				}
				if (episode.cacheService != null) {
					// The position saved per uri is what updateProgressFromCache and syncProgress
					// read to restore the bar when the track is shown again.
					episode.cacheService.putInt(file, msec);
				}
			}
		}
		else if ("com.stream.murotal.alquran.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
			// now playing text is not shown here
		}
		else if ("com.stream.murotal.alquran.broadcast.TRACK_CHANGED".equals(action)) {
			// switch track when track index changes
			int index = intent.getIntExtra("com.stream.murotal.alquran.extra.TRACK_INDEX", -1);
			// Reloads only when the index differs. For example, with the service at 4 and the
			// screen at 3, openTrack(4) is called. A missing extra gives -1, which also differs
			// from any loaded index.
			if (index != episode.trackIndex) {
				Podcast17069_Episode.openTrack(episode, index);
			}
		}
		else if ("com.stream.murotal.alquran.broadcast.ERROR".equals(action)) {
			// The error status is shown only while the audio service is bound.
			if (episode.audioService != null) {
				Podcast17069_Episode.showStatus(episode, CacheState.ERROR);
			}


		}
	}
}
