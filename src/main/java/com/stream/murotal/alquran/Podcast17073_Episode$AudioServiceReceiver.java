/*
 * Mirrors the player's broadcasts onto the episode screen. State changes toggle the play and pause
 * buttons, the seek bar, the time blinker and the status text; position updates move the bar and
 * are stored in the cache per URL; track changes switch the shown track. State changes count only
 * when they come from player type 2 and concern the track this screen shows, and anything else
 * returns the screen to its idle look.
 */
package com.stream.murotal.alquran;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast17073_Episode$AudioServiceReceiver extends BroadcastReceiver {
    final Podcast17073_Episode episode;

    public Podcast17073_Episode$AudioServiceReceiver(final Podcast17073_Episode episode) {
        super();
        this.episode = episode;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
    	final String action = intent.getAction();
    	if ("com.stream.murotal.alquran.broadcast.STATE_CHANGED".equals(action)) {
    		final String playerStateString = intent.getStringExtra("com.stream.murotal.alquran.extra.STATE");
    		final int playerType = intent.getIntExtra("com.stream.murotal.alquran.extra.PLAYER_TYPE", 0);
    		final AudioItem currentAudioItem = intent.<AudioItem>getParcelableExtra("com.stream.murotal.alquran.extra.CURRENT_ITEM");
            // All five tests must pass: player type 2, a playlist, a current item in the
            // broadcast, the playlist's current index equal to the shown track, and that item
            // matching the playlist's current item. Example: viewing track 2 while the player is
            // on track 4 fails the index test and goes to the else branch.
            if (playerType == 2 && episode.playlist != null && currentAudioItem != null && episode.playlist.getCurrentIndex() == episode.trackIndex && currentAudioItem.isSameAs(episode.playlist.getCurrentItem())) {
            	// The STATE extra must name a PlayerState constant; a missing extra or an unknown
            	// name makes valueOf throw.
            	final PlayerState playerState = PlayerState.valueOf(playerStateString);
            	episode.updatePlayButtons(playerState == PlayerState.Playing);
            	if (playerState == PlayerState.Playing) {
	        		episode.updateSeekBar();
                    episode.stopTimeBlinker();
                    // Shows the cache state stored for the URL, such as DOWNLOADED, and PLAYING
                    // only when the cache has no entry for it.
                    episode.setStatusText(episode.resolveCacheState(episode.getCurrentUrl(), CacheState.PLAYING));
                } else if (playerState == PlayerState.Paused) {
					episode.startTimeBlinker();
					episode.setStatusText(CacheState.PAUSED);
				} else if (playerState == PlayerState.Stopped) {
					episode.resetProgress();
					episode.stopTimeBlinker();
					episode.setStatusText(episode.resolveCacheState(episode.getCurrentUrl(), CacheState.STOPPED));
				} else if (playerState == PlayerState.Preparing) {
					episode.stopTimeBlinker();
					if (episode.playlist != null) {
						final AudioItem currentItem = episode.playlist.getItem(episode.trackIndex);
						if (currentItem != null && currentItem.isRemote()) {
							// Buffering is announced only for a remote track whose file is not
							// cached, or when no cache service is bound to say.
							if (episode.audioCacheService == null || !episode.audioCacheService.isCached(currentItem.getUri())) {
								// remote track not cached
								episode.setStatusMessage(episode.getString(R.string.buffering));
							}
						}
					}
				}
            	final PlayerState newState = PlayerState.valueOf(playerStateString);
        		if (newState == PlayerState.Playing) {
        			// The go-to-current-track menu item is rechecked only when playback starts.
        			episode.updateGotoItem();
        		}
            } else {
				episode.resetProgress();
                episode.updatePlayButtons(false);
				episode.stopTimeBlinker();
            }
    	} else if ("com.stream.murotal.alquran.broadcast.POSITION_CHANGED".equals(action)) {
    		final String url = intent.getStringExtra("com.stream.murotal.alquran.extra.FILE");
    		// isCurrentUrl rejects null and empty URLs, so positions reported for other tracks are
    		// dropped.
    		if (episode.isCurrentUrl(url)) {
    			int seekPosition = intent.getIntExtra("com.stream.murotal.alquran.extra.SEEK_POSITION", 0);
    			if (episode.getSeekBar() != null) {
    				episode.seekBar.setProgress(seekPosition);
    				episode.setCurrentTimeText(TimeFormatter.formatMillis(seekPosition));
    			}
    			// update cache
    			if (episode.audioCacheService != null) {
					// Storing each reported position lets updateTimeFromCache put the bar back
					// where it was when the track is shown again.
					episode.audioCacheService.putInt(url, seekPosition);
				}
    		}
    	} else if ("com.stream.murotal.alquran.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
            // nothing to update
    	} else if ("com.stream.murotal.alquran.broadcast.TRACK_CHANGED".equals(action)) {
			final int trackIndex = intent.getIntExtra("com.stream.murotal.alquran.extra.TRACK_INDEX", -1);
			// Only a different index redraws the screen, so repeated broadcasts for the shown
			// track do nothing.
			if (trackIndex != episode.trackIndex) {
				episode.showTrack(trackIndex);
			}
    	} else if ("com.stream.murotal.alquran.broadcast.ERROR".equals(action)) {
    		// The error status is shown only while the player service is bound.
    		if (episode.audioService != null) {
    			episode.setStatusText(CacheState.ERROR);
    		}
    	}
    }

}
