/*
 * Keeps the episode screen in step with AudioService broadcasts. STATE_CHANGED is applied only
 * when it comes from player type 2 and concerns the track this screen shows; any other state
 * change resets the screen to a stopped look. POSITION_CHANGED moves the seek bar and saves the
 * position in the cache, TRACK_CHANGED loads the new track, ERROR shows the error state, and
 * NOW_PLAYING_TEXT_CHANGED is ignored.
 */
package com.stream.murotal.alquran;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast17074_Episode$AudioServiceReceiver extends BroadcastReceiver {

	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.stream.murotal.alquran.broadcast.STATE_CHANGED".equals(action)) {
			String state = intent.getStringExtra("com.stream.murotal.alquran.extra.STATE");
			int playerType = intent.getIntExtra("com.stream.murotal.alquran.extra.PLAYER_TYPE", 0);
			AudioItem audioitem = (AudioItem) intent.getParcelableExtra("com.stream.murotal.alquran.extra.CURRENT_ITEM");
			// All five checks must hold. For example, a state change while the playlist's current
			// index is 4 and the screen shows track 2 takes the else branch and shows the play
			// button.
			if (playerType == 2 && episode.playlist != null && audioitem != null
					&& episode.playlist.getCurrentIndex() == episode.currentTrack
					&& audioitem.isSameAs(episode.playlist.getCurrentItem())) {
				// state must name a PlayerState constant, because Enum.valueOf throws on null or
				// unknown text.
				Podcast17074_Episode.applyPlayerState(episode, PlayerState.valueOf(state));
				if (PlayerState.valueOf(state) == PlayerState.Playing)
					episode.updateMenuItems();
			} else {
				episode.resetProgress();
				Podcast17074_Episode.showPlayButton(episode);
				episode.stopTimeBlinker();
			}
		} else if ("com.stream.murotal.alquran.broadcast.POSITION_CHANGED".equals(action)) {
			String file = intent.getStringExtra("com.stream.murotal.alquran.extra.FILE");
			if (episode.isCurrentFile(file)) {
				int position = intent.getIntExtra("com.stream.murotal.alquran.extra.SEEK_POSITION", 0);
				if (episode.getSeekBar() != null) {
					episode.seekBar.setProgress(position);
					episode.setCurrentTimeText(TimeFormatter.formatMillis(position));
				}
				// The position is saved under the file URI, and restoreProgress and refreshSeekBar
				// read it back when the track is shown again.
				if (episode.cacheService != null)
					episode.cacheService.putInt(file, position);
			}
		} else if (!"com.stream.murotal.alquran.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
			if ("com.stream.murotal.alquran.broadcast.TRACK_CHANGED".equals(action)) {
				int index = intent.getIntExtra("com.stream.murotal.alquran.extra.TRACK_INDEX", -1);
				// A missing TRACK_INDEX reads as -1, and no reload happens when the index already
				// equals currentTrack.
				if (index != episode.currentTrack)
					Podcast17074_Episode.changeTrack(episode, index);
			} else if ("com.stream.murotal.alquran.broadcast.ERROR".equals(action) && episode.audioService != null) {
				Podcast17074_Episode.showCacheState(episode, CacheState.ERROR);
			}
		}
	}

	final Podcast17074_Episode episode;

	public Podcast17074_Episode$AudioServiceReceiver(Podcast17074_Episode episode) {
		super();
		this.episode = episode;
	}
}
