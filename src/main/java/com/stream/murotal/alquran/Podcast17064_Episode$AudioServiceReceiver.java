/*
 * Mirrors the audio service's broadcasts on the episode screen. STATE_CHANGED is applied only when
 * it comes from player type 2, the episode playlist's current index equals the shown track, and
 * the broadcast item is the same as the playlist's current item; otherwise the screen is reset to
 * a stopped look. POSITION_CHANGED moves the seek bar and stores the position in the cache
 * service. TRACK_CHANGED switches the shown track, and ERROR shows the error status while the
 * audio service is bound.
 */
package com.stream.murotal.alquran;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.SeekBar;

public class Podcast17064_Episode$AudioServiceReceiver extends BroadcastReceiver
{
	public Podcast17064_Episode$AudioServiceReceiver(Podcast17064_Episode episode) { this.episode = episode; }

	@Override
	public void onReceive(Context context, Intent intent)
    {
    	String action = intent.getAction();

    	if ("com.stream.murotal.alquran.broadcast.STATE_CHANGED".equals(action))
    	{
            String stateValue = intent.getStringExtra("com.stream.murotal.alquran.extra.STATE");
            int playerType = intent.getIntExtra("com.stream.murotal.alquran.extra.PLAYER_TYPE", 0);
            AudioItem currentItem = intent.getParcelableExtra("com.stream.murotal.alquran.extra.CURRENT_ITEM");

            // Playing track 3 while the screen shows track 5 gives false. The else branch then
            // resets the bar and shows the play button instead of showing another track's state.
            boolean syncedItems = playerType == 2 &&
            	episode.playlist != null && currentItem != null &&
            	episode.playlist.getCurrentIndex() == episode.currentTrack &&
                currentItem.isSameAs(episode.playlist.getCurrentItem());

            boolean syncDownloadItems = false;

            if (syncedItems)
            {
                PlayerState state = PlayerState.valueOf(stateValue);

                syncDownloadItems = true;

                episode.updatePlayButtons(state == PlayerState.Playing);

				if (state == PlayerState.Playing)
				{
					// For Playing, the bar is resynced from the service and the blinking time
					// stops. A stored cache state such as DOWNLOADED or STREAMING is shown in
					// preference to the generic PLAYING label.
					episode.syncSeekBar(); episode.stopTimeBlinker();

    				episode.showStatus(episode.getStatusOr(episode.getCurrentUrl(), CacheState.PLAYING));
				}
				else if (state == PlayerState.Paused)
				{
			        // Paused makes the current time blink; each of the other states stops the
			        // blinking again.
			        episode.startTimeBlinker();

					episode.showStatus(CacheState.PAUSED);
				}
				else if (state == PlayerState.Stopped)
				{
			    	episode.resetProgress(); episode.stopTimeBlinker();

					episode.showStatus(episode.getStatusOr(episode.getCurrentUrl(), CacheState.STOPPED));
				}
				else if (state == PlayerState.Preparing)
				{
	    			episode.stopTimeBlinker();

		        	if (episode.playlist != null)
		        	{
		            	AudioItem item = episode.playlist.getItem(episode.currentTrack);

		        		if (item != null)
		        		{
		            		// Buffering text is shown only for a remote item that must come from
		            		// the network: it is not cached, or there is no cache service to ask.
		            		if (item.isRemote() && (episode.audioCacheService == null || !episode.audioCacheService.isCached(item.getUri())))
		            		{
			            		episode.setStatusMessage(episode.getString(R.string.buffering));
		            		}
		        		}
		        	}
				}
            }
            else
            {
            	episode.resetProgress();
            	episode.updatePlayButtons(false);
            	episode.stopTimeBlinker();
            }

            // The goto menu item is rechecked only after a synced state reports Playing.
            if (syncDownloadItems)
            {
                if (PlayerState.valueOf(stateValue) == PlayerState.Playing)
                {
                	episode.updateGotoItemVisibility();
                }
            }
    	}
    	else if ("com.stream.murotal.alquran.broadcast.POSITION_CHANGED".equals(action))
       	{
            String uri = intent.getStringExtra("com.stream.murotal.alquran.extra.FILE");
            // isCurrentFile rejects a null or empty URI, so position events for other tracks are
            // dropped.
            if (episode.isCurrentFile(uri))
            {
               	int seekPosition = intent.getIntExtra("com.stream.murotal.alquran.extra.SEEK_POSITION", 0);

               	SeekBar seekBar = episode.getSeekBar();
               	if (seekBar != null)
               	{
               		// getSeekBar has just filled episode.seekBar, so this field is the same
               		// non-null bar that was checked.
               		episode.seekBar.setProgress(seekPosition);

               		episode.setCurrentTime(TimeFormatter.formatMillis(seekPosition));
               	}

               	if (episode.audioCacheService != null)
               	{
               		// Positions are stored per URL in ms. updateProgressFromCache and syncSeekBar
               		// read them back when the track is shown again.
               		episode.audioCacheService.putInt(uri, seekPosition);
                }
            }
    	}
    	else if ("com.stream.murotal.alquran.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
    	{
    		// Now-playing text changes need no update on this screen.
    	}
    	else if ("com.stream.murotal.alquran.broadcast.TRACK_CHANGED".equals(action))
    	{
            int trackIndex = intent.getIntExtra("com.stream.murotal.alquran.extra.TRACK_INDEX", -1);
            
            // The default -1 equals currentTrack only before any track has been shown. showTrack
            // changes nothing when there is no playlist or no item at the index.
            if (trackIndex != episode.currentTrack)
            {
                episode.showTrack(trackIndex);
            }
    	}
    	else if ("com.stream.murotal.alquran.broadcast.ERROR".equals(action))
    	{
    		// Acted on only while the audio service is bound to the episode.
    		if (episode.audioService != null)
    		{
                episode.showStatus(CacheState.ERROR);
    		}
    	}
    }

	private final Podcast17064_Episode episode;
}
