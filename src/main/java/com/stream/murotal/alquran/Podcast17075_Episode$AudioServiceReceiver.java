/*
 * Keeps one Podcast17075_Episode screen in step with AudioService broadcasts. STATE_CHANGED drives
 * the play/pause buttons, the seek bar, the blinking elapsed time and the status line, but only
 * when the broadcast is for player type 2 and for the playlist item shown. Any other STATE_CHANGED
 * puts the screen back to idle. POSITION_CHANGED moves the seek bar and stores the position in the
 * cache, TRACK_CHANGED switches the shown track, and ERROR shows the error status while a service
 * is bound.
 */
package com.stream.murotal.alquran;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast17075_Episode$AudioServiceReceiver extends BroadcastReceiver {
	final Podcast17075_Episode activity;
	
	public Podcast17075_Episode$AudioServiceReceiver(Podcast17075_Episode newActivity) {
		super();
		activity = newActivity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.stream.murotal.alquran.broadcast.STATE_CHANGED".equals(action)) {
			// Get the state that the AudioService was just changed to
			String state = intent.getStringExtra("com.stream.murotal.alquran.extra.STATE");
			
			// A missing PLAYER_TYPE reads as 0, so such a broadcast always takes the idle branch
			// below.
			int playerType = intent.getIntExtra("com.stream.murotal.alquran.extra.PLAYER_TYPE", 0);
			
			AudioItem changedItem = intent.getParcelableExtra("com.stream.murotal.alquran.extra.CURRENT_ITEM");
			// All conditions must hold: player type 2, which is what this activity puts in its
			// PLAY intents, a loaded playlist, the playlist's current index equal to the shown
			// track, and the broadcast item the same as that current item.
			if(playerType == 2 && activity.playlist != null && changedItem != null && activity.playlist.getCurrentIndex() == activity.trackIndex && changedItem.isSameAs(activity.playlist.getCurrentItem())) {
				// STATE must name a PlayerState constant; valueOf throws on anything else.
				PlayerState stateValue = PlayerState.valueOf(state);
				
				// Enable or disable play/pause buttons
				activity.updatePlayPauseButtons(stateValue==PlayerState.Playing);
				
				// Enable/disable text view(s)/progress indicators here
				if(stateValue == PlayerState.Playing) {
					activity.updateSeekBar();

					activity.stopTimeBlinker();

					// resolveStatus keeps a stored cache state such as DOWNLOADED and falls back
					// to PLAYING only when the cache holds NONE.
					activity.setStatusText(activity.resolveStatus(activity.getCurrentUri(), CacheState.PLAYING));
				}
				else if(stateValue == PlayerState.Paused) {
					// The elapsed-time blinker runs only while paused; the other states stop it.
					activity.startTimeBlinker();
					
					activity.setStatusText(CacheState.PAUSED);
				}
				else if(stateValue == PlayerState.Stopped) {
					// A stop puts the seek bar at 0 and the time label at "0:00".
					activity.resetProgress();
					
					activity.stopTimeBlinker();

					activity.setStatusText(activity.resolveStatus(activity.getCurrentUri(), CacheState.STOPPED));
				}
				else if(stateValue == PlayerState.Preparing) {
					activity.stopTimeBlinker();

					// Show a buffering notice while a remote file that is not cached is prepared
					if(activity.playlist != null) {
						AudioItem currentItem = activity.playlist.getItem(activity.trackIndex);
						if (currentItem != null && currentItem.isRemote() && (activity.cacheService == null || !activity.cacheService.isCached(currentItem.getUri()))) {
							activity.showStatusMessage(activity.getString(R.string.buffering));
						}
					}
				}
				
				// In case audio starts playing on this activity's active item, update the main menu to enable "goto" item
				if(PlayerState.valueOf(state)==PlayerState.Playing)
					activity.updateGotoMenuItem();
			}
			else {
				// A broadcast about another player type or another item leaves this screen idle:
				// progress reset, play button shown, blinking stopped.
				activity.resetProgress();
				
				activity.updatePlayPauseButtons(false);

				activity.stopTimeBlinker();
			}
		}
		else if ("com.stream.murotal.alquran.broadcast.POSITION_CHANGED".equals(action)) {
			String filename = intent.getStringExtra("com.stream.murotal.alquran.extra.FILE");
			// isCurrentItem rejects null, empty and non-matching file names.
			if(activity.isCurrentItem(filename)) {
				int newPositionWholeSecs = intent.getIntExtra("com.stream.murotal.alquran.extra.SEEK_POSITION", 0);
				if(activity.getSeekBar() != null) {
					// The same value goes to the seek bar, to the elapsed-time label through
					// formatMillis, and to the cache entry keyed by this file name.
					activity.seekBar.setProgress(newPositionWholeSecs);
					activity.setCurrentTimeText(TimeFormatter.formatMillis(newPositionWholeSecs));
				}

				// Store the new position in the cache
				if(activity.cacheService!=null) {
					// updateProgressFromCache and updateSeekBar read this stored value back when
					// the track is shown again.
					activity.cacheService.putInt(filename, newPositionWholeSecs);
				}
			}
		}
		else if ("com.stream.murotal.alquran.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
		}
		else if ("com.stream.murotal.alquran.broadcast.TRACK_CHANGED".equals(action)) {
			// A missing index reads as -1; showTrack returns without change when the playlist is
			// null or getItem gives null.
			int trackIndex = intent.getIntExtra("com.stream.murotal.alquran.extra.TRACK_INDEX", -1);
			if(trackIndex!=activity.trackIndex) {
				// Service has changed what it's playing, so update activity to show current track.
				activity.showTrack(trackIndex);
			}
		}
		else if("com.stream.murotal.alquran.broadcast.ERROR".equals(action)) {
			// Without a bound audio service the error is not shown.
			if(activity.audioService != null) {
				activity.setStatusText(CacheState.ERROR);
			}
		}
	}
}
