/*
 * Turns broadcasts from the audio cache into updates on the episode screen it was built with.
 * onReceive branches on the action string. Every branch except LOADED first requires the URL extra
 * (FROM_URI, or FILE for STATUS_CHANGE) to equal the episode's getCurrentUrl(), so events for
 * other tracks are dropped. Matching branches write the status text or the download bar through
 * the episode's fields and methods, and most end with updateDownloadItems so the options menu
 * follows the cache state. On DOWNLOADED or ALREADY_IN_CACHE with AUTOPLAY set, it also stores the
 * new state in the cache service and starts playback through the episode.
 */
package com.stream.murotal.alquran;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

public class Podcast17064_Episode$AudioCacheServiceReceiver extends BroadcastReceiver
{
	/**
	 * Keeps the activity whose views and service fields every branch reads and writes; the
	 * receiver holds no other state.
	 */
	public Podcast17064_Episode$AudioCacheServiceReceiver(Podcast17064_Episode episode) { this.episode = episode; }

	@Override
	public void onReceive(Context context, Intent intent)
    {
    	String action = intent.getAction();

    	// LOADED is matched by cache file name rather than by URL. Only the name that the
    	// episode's onStop saves under refreshes the menu items; any other file name is ignored.
    	if ("com.stream.murotal.alquran.AudioCache.broadcast.LOADED".equals(action))
    	{
    		String cacheFilename = intent.getStringExtra("com.stream.murotal.alquran.extra.FILENAME");

    		if (cacheFilename != null && cacheFilename.equals("Podcast17064_cache.dat"))
    		{
                episode.updateDownloadItems();
    		}
    	}
    	else if ("com.stream.murotal.alquran.AudioCache.broadcast.DOWNLOADING".equals(action))
    	{
            String url = intent.getStringExtra("com.stream.murotal.alquran.extra.FROM_URI");
            // The length check stops an empty extra from matching the empty string that
            // getCurrentUrl returns when no playlist is set.
            if (url != null && url.length() > 0 && url.equals(episode.getCurrentUrl()))
            {
            	episode.updateDownloadItems();
            }
    	}
        else if ("com.stream.murotal.alquran.AudioCache.broadcast.DOWNLOADED".equals(action) ||
        		 "com.stream.murotal.alquran.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action))
        {   
            String path = intent.getStringExtra("com.stream.murotal.alquran.extra.FROM_URI");

            if (path != null && path.length() > 0 && path.equals(episode.getCurrentUrl()))
            {
            	// The download bar is looked up on first use and kept on the episode. A finished
            	// download hides it; if the layout has no such view, both steps are skipped.
            	if (episode.downloadProgress == null) episode.downloadProgress = (ProgressBar)episode.findViewById(R.id.download_progress);
            	if (episode.downloadProgress != null) episode.downloadProgress.setVisibility(View.GONE);

            	episode.updateDownloadItems();

                // The episode's start-service download path sets this to true for
                // download-and-play and false for a plain download; when the extra is absent it
                // counts as false.
                boolean autoplay = intent.getBooleanExtra("com.stream.murotal.alquran.extra.AUTOPLAY", false);

                if (autoplay)
                {
                	Intent audioIntent = new Intent("com.stream.murotal.alquran.audio.action.PLAY", null, episode.getApplicationContext(), AudioService.class);

                	episode.showStatus(CacheState.PLAYING);

	            	// The state is stored only when the cache service and the playlist are set. If
	            	// the audio service reports a position, that position is stored with the
	            	// state: position 42000 gives putObjectWithFlag(path, 42000, PLAYING). With no
	            	// audio service the position stays -1, and putObject stores the state alone.
	            	if (path != null && episode.audioCacheService != null && episode.playlist != null)
	            	{
		            	int playTime = -1;
		            	if (episode.audioService != null) playTime = episode.audioService.getPosition();

		            	if (playTime != -1)
		            	{
		            		episode.audioCacheService.putObjectWithFlag(path, playTime, CacheState.PLAYING);
		            	}
		            	else
		            	{
		            		episode.audioCacheService.putObject(path, CacheState.PLAYING);
		            	}
	            	}

			        // The track index and player type 2 are the same values that startPlayback
			        // puts in its play intents, so the service plays the track shown on this
			        // screen.
			        audioIntent.putExtra("com.stream.murotal.alquran.extra.TRACK_INDEX", episode.currentTrack);
			        audioIntent.putExtra("com.stream.murotal.alquran.extra.PLAYER_TYPE", 2);

			        // startAudioService also binds the service when it is not yet bound; otherwise
			        // it resyncs the seek bar.
			        episode.startAudioService(audioIntent);
                }
                else
                {
                	// Without autoplay, the position and state are written the same way with
                	// DOWNLOADED instead of PLAYING, and no play intent is sent.
                	episode.showStatus(CacheState.DOWNLOADED);

	            	if (path != null && episode.audioCacheService != null && episode.playlist != null)
	            	{
		            	int playTime = -1;
		            	if (episode.audioService != null) playTime = episode.audioService.getPosition();

		            	if (playTime != -1)
		            	{
		            		episode.audioCacheService.putObjectWithFlag(path, playTime, CacheState.DOWNLOADED);
		            	}
		            	else
		            	{
		            		episode.audioCacheService.putObject(path, CacheState.DOWNLOADED);
		            	}
	            	}
                }
            }
        }
    	else if ("com.stream.murotal.alquran.AudioCache.broadcast.DELETED".equals(action))
    	{
            String url = intent.getStringExtra("com.stream.murotal.alquran.extra.FROM_URI");
            if (url != null && url.length() > 0 && url.equals(episode.getCurrentUrl()))
            {
            	// The deleted message replaces the status text. After 4500 ms an
            	// AudioCacheStatusTask built with this receiver runs on the episode's handler, and
            	// a long toast is shown as well.
            	episode.setStatusMessage(context.getString(R.string.status_deleted));

                if (episode.handler != null) episode.handler.postDelayed(new AudioCacheStatusTask(this), 4500);

            	Toast.makeText(episode, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
            }
    	}
    	else if ("com.stream.murotal.alquran.AudioCache.broadcast.CANCELLED".equals(action))
    	{
            String cancelledUrl = intent.getStringExtra("com.stream.murotal.alquran.extra.FROM_URI");

            if (cancelledUrl != null && cancelledUrl.length() > 0 && cancelledUrl.equals(episode.getCurrentUrl()))
            {
            	episode.showStatus(CacheState.CANCELLED);
            	episode.updateDownloadItems();
            }
       	}
       	else if ("com.stream.murotal.alquran.AudioCache.broadcast.ERROR".equals(action))
       	{
            String errorUrl = intent.getStringExtra("com.stream.murotal.alquran.extra.FROM_URI");

            if (errorUrl != null && errorUrl.length() > 0 && errorUrl.equals(episode.getCurrentUrl()))
            {
               	// A non-empty ERROR_MESSAGE is shown through the error_message format string. A
               	// null or empty one falls back to the ERROR label from showStatus.
               	String errorMessage = intent.getStringExtra("com.stream.murotal.alquran.extra.ERROR_MESSAGE");

               	if (errorMessage != null && errorMessage.length() > 0)
               	{
               		episode.setStatusMessage(context.getString(R.string.error_message, errorMessage));
               	}
               	else
               	{
               		episode.showStatus(CacheState.ERROR);
               	}

            	episode.updateDownloadItems();
            }
       	}
       	else if ("com.stream.murotal.alquran.AudioCache.broadcast.STATUS_CHANGE".equals(action))
       	{
            // STATUS_CHANGE carries its URL in the FILE extra, not in FROM_URI.
            String uri = intent.getStringExtra("com.stream.murotal.alquran.extra.FILE");
        	if (uri != null && uri.length() > 0 && uri.equals(episode.getCurrentUrl()))
        	{
        		String statusValue = intent.getStringExtra("com.stream.murotal.alquran.extra.STATUS");
        		if (statusValue != null)
        		{
            		// The STATUS extra must be a CacheState constant name. Enum.valueOf throws
            		// IllegalArgumentException for any other value.
            		CacheState status = CacheState.valueOf(statusValue);
            		episode.showStatus(status);
            		episode.updateDownloadItems();
        		}
            }
    	}
    }

	/**
	 * Set once in the constructor and never replaced.
	 */
	final Podcast17064_Episode episode;
}
