/*
 * Mirrors the audio service's playback broadcasts onto the episode screen. STATE_CHANGED updates
 * the buttons, seek bar, elapsed-time blinker and status only when the service reports player type
 * 2 and its playlist's current item is the track the episode shows. Any other state change resets
 * the controls to a stopped look. POSITION_CHANGED moves the seek bar and stores the position in
 * the audio cache, where updateProgress and updateSeekBar later read it back. TRACK_CHANGED makes
 * the episode show the service's new track, and ERROR marks an error while the service is bound.
 */
package com.stream.murotal.alquran;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast17061_Episode$AudioServiceReceiver extends BroadcastReceiver {

	final Podcast17061_Episode episode;
	
	public Podcast17061_Episode$AudioServiceReceiver(Podcast17061_Episode episode) {
		this.episode = episode;
	}
	
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

		if ("com.stream.murotal.alquran.broadcast.STATE_CHANGED".equals(action)) {
            String stateName = intent.getStringExtra("com.stream.murotal.alquran.extra.STATE");
           
        	int sourceType = intent.getIntExtra("com.stream.murotal.alquran.extra.PLAYER_TYPE", 0);
            
        	AudioItem item = intent.getParcelableExtra("com.stream.murotal.alquran.extra.CURRENT_ITEM");
            
        	// All conditions must hold. Player type 2 is the value the episode puts in its PLAY
        	// intents, the playlist's current index must equal the shown trackIndex, and the
        	// broadcast item must match the playlist's current item. For example, a broadcast for
        	// index 4 while the screen shows index 2 takes the else branch.
        	boolean currentTrackInService = sourceType == 2 && episode.playlist != null && item != null && episode.playlist.getCurrentIndex() == episode.trackIndex && item.isSameAs(episode.playlist.getCurrentItem());

            if (currentTrackInService) {
            	// valueOf throws for a null or unknown STATE extra, so the service must send the
            	// name of a PlayerState constant.
            	PlayerState audioState = PlayerState.valueOf(stateName);
            	
   			 	episode.updatePlayPauseButtons(audioState == PlayerState.Playing);
   			 	
   			 	if (audioState == PlayerState.Playing) {
       			 	episode.updateSeekBar();
       			 	episode.stopTimeBlinker();
       			 	// resolveStatus prefers a stored cache state such as DOWNLOADED and falls back
       			 	// to PLAYING only when the cache holds NONE.
       			 	episode.setStatus(episode.resolveStatus(episode.getCurrentFile(), CacheState.PLAYING));
       			
       			 } else if (audioState == PlayerState.Paused) {
       				episode.startTimeBlinker();
       				episode.setStatus(CacheState.PAUSED);

       			 } else if (audioState == PlayerState.Stopped) {
       				// set the seek bar to the beginning of the file
       				episode.resetSeekBar();
     	           	episode.stopTimeBlinker();
     	           	episode.setStatus(episode.resolveStatus(episode.getCurrentFile(), CacheState.STOPPED));

       			 } else if (audioState == PlayerState.Preparing) {
     	           	episode.stopTimeBlinker();
         	        // Buffering is shown only for a remote item without a cached copy; any other
         	        // preparing item leaves the status line as it was.
         	        if (episode.playlist != null) {
         	        	item = episode.playlist.getItem(episode.trackIndex);
         	        	
         	        	if (item != null && item.isRemote()) {
         	        		boolean isStreamCached = false;
         	        		if (episode.audioCache != null) {
         	        			// A true isCached result counts as cached here, and cached files
         	        			// never show buffering.
         	        			isStreamCached = episode.audioCache.isCached(item.getUri());
         	        		}
         	        		
         	        		if (!isStreamCached) {
         	        			episode.setStatusText(episode.getString(R.string.buffering));
         	        		}
         	        	}
         	        }
       			 }
   			 
            	if (PlayerState.valueOf(stateName) == PlayerState.Playing) {
            		// update the go to current track item
            		episode.updateMenuVisibility();
            	}
            } else {
       			// Another track or player is active, so this screen shows stopped controls.
       			episode.resetSeekBar();
            	episode.updatePlayPauseButtons(false);
            	episode.stopTimeBlinker();
            }
        } else if ("com.stream.murotal.alquran.broadcast.POSITION_CHANGED".equals(action)) {
        	
        	// update the seek bar here
            String trackFile = intent.getStringExtra("com.stream.murotal.alquran.extra.FILE");
            if (episode.isCurrentTrack(trackFile)) {
	            // SEEK_POSITION defaults to 0 when it is missing, which moves the bar back to the
	            // start.
	            int seekTo = intent.getIntExtra("com.stream.murotal.alquran.extra.SEEK_POSITION", 0);
	            
	       		if (episode.getSeekBar() != null) {
	       			episode.seekBar.setProgress(seekTo);
	            	episode.setCurrentTime(TimeFormatter.formatMillis(seekTo));
	     		}
	       		
	       		// The position is stored under the track's URI, so updateProgress in showTrack
	       		// restores this point later.
	       		if (episode.audioCache != null) {
	       			episode.audioCache.putInt(trackFile, seekTo);
	       		}
            }
        
        } else if ("com.stream.murotal.alquran.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
            // nothing to respond to.
        	
        } else if ("com.stream.murotal.alquran.broadcast.TRACK_CHANGED".equals(action)) {  
        	int newTrackIndex = intent.getIntExtra("com.stream.murotal.alquran.extra.TRACK_INDEX", -1);

        	// A repeated broadcast for the track already shown does nothing.
        	if (newTrackIndex != episode.trackIndex) {
        		episode.showTrack(newTrackIndex);
        	}

        } else if ("com.stream.murotal.alquran.broadcast.ERROR".equals(action)) {
        	// The error is shown only while the service is bound to the episode.
        	if (episode.audioService != null) {
        		episode.setStatus(CacheState.ERROR);
        	}
        }
    }

}
