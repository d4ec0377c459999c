/*
 * Listens for audio-service broadcasts and updates the episode screen's play/pause buttons, seek
 * bar, time text and status line. A state change drives the controls only when it comes from
 * player type 2 and its current item is the playlist's current item, at the index the screen
 * shows. Anything else resets the screen to a stopped look. Position updates are also written to
 * the cache service under the track URL, where updateSeekBar and updateCachedProgress read them
 * back. A track change moves the screen to the new index.
 */
package com.stream.murotal.alquran;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast17079_Episode$AudioServiceReceiver extends BroadcastReceiver {
    final Podcast17079_Episode episode;

    public Podcast17079_Episode$AudioServiceReceiver(Podcast17079_Episode episode) {
        this.episode = episode;
    }
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		boolean update;
		if ("com.stream.murotal.alquran.broadcast.STATE_CHANGED".equals(action)) {
			String stateName = intent.getStringExtra("com.stream.murotal.alquran.extra.STATE");
			AudioItem currentItem = null;
			int playerType = intent.getIntExtra("com.stream.murotal.alquran.extra.PLAYER_TYPE", 0);
			if (playerType == 2) {
				// The current item is read only for player type 2; for any other type it stays
				// null, which forces the reset branch below.
				currentItem = intent.getParcelableExtra("com.stream.murotal.alquran.extra.CURRENT_ITEM");
			}

			// Any mismatch resets progress to 0:00, shows the play button and stops the blinker
			// instead of applying the reported state.
			if (playerType != 2 || episode.playlist == null || currentItem == null 
					|| episode.playlist.getCurrentIndex() != episode.currentTrack
			        || !currentItem.isSameAs(episode.playlist.getCurrentItem())) {
				episode.resetProgress();
				episode.updatePlayPauseButtons(false);
				episode.stopTimeBlinker();
				update = false;
			} else {
				update = true;
			}
			
			if (update) {
			    // stateName must be the exact name of a PlayerState constant for valueOf to
			    // succeed.
			    PlayerState state = PlayerState.valueOf(stateName);
			    episode.updatePlayPauseButtons(state == PlayerState.Playing);
			    if (state == PlayerState.Playing) {
			        episode.updateSeekBar();
                    episode.stopTimeBlinker();
                    // A stored cache state such as DOWNLOADED wins over the plain PLAYING label;
                    // PLAYING is used only when the cache holds NONE or no cache service is bound.
                    episode.showStatus(episode.statusOrDefault(episode.getCurrentUrl(), CacheState.PLAYING));
			    } else if (state == PlayerState.Paused) {
			        episode.startTimeBlinker();
			        episode.showStatus(CacheState.PAUSED);
			    } else if (state == PlayerState.Stopped) {
			        episode.resetProgress();
			        episode.stopTimeBlinker();
                    episode.showStatus(episode.statusOrDefault(episode.getCurrentUrl(), CacheState.STOPPED));
			    } else if (state == PlayerState.Preparing) {
			        episode.stopTimeBlinker();
			        if (episode.playlist != null) {
			            AudioItem current = episode.playlist.getItem(episode.currentTrack);
			            // Buffering text appears only for a remote item not yet in the cache;
			            // local or cached items keep their current status.
			            if (current != null && current.isRemote() && (episode.audioCacheService == null 
			                    || !episode.audioCacheService.isCached(current.getUri()))) {
			                episode.setStatusText(episode.getString(R.string.buffering));
			            }
			        }
			    }
			    // The state is parsed again, and the goto item is refreshed only while playing.
			    state = PlayerState.valueOf(stateName);
			    if (state == PlayerState.Playing) {
			        episode.updateGotoItem();
			    }
			}
		} else if ("com.stream.murotal.alquran.broadcast.POSITION_CHANGED".equals(action)) {
			String file = intent.getStringExtra("com.stream.murotal.alquran.extra.FILE");
			if (episode.isCurrentUrl(file)) {
				int seekPosition = intent.getIntExtra("com.stream.murotal.alquran.extra.SEEK_POSITION", 0);
				if (episode.getSeekBar() != null) {
					// The bar works in milliseconds, the unit formatMillis receives and showTrack
					// uses for the bar's max.
					episode.seekBar.setProgress(seekPosition);
					episode.setCurrentTime(TimeFormatter.formatMillis(seekPosition));
				}
				if (episode.audioCacheService != null) {
					episode.audioCacheService.putInt(file, seekPosition);
				}
			}
		} else if ("com.stream.murotal.alquran.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
		} else if ("com.stream.murotal.alquran.broadcast.TRACK_CHANGED".equals(action)) {
			int trackIndex = intent.getIntExtra("com.stream.murotal.alquran.extra.TRACK_INDEX", -1);
			// Only a different index redraws, so repeated broadcasts for the track already shown
			// do nothing.
			if (trackIndex != episode.currentTrack) {
				episode.showTrack(trackIndex);
			}
		} else if ("com.stream.murotal.alquran.broadcast.ERROR".equals(action)) {
			// The error label is shown only while the audio service is bound.
			if (episode.audioService != null) {
			    episode.showStatus(CacheState.ERROR);
			}
		}
	}
}
