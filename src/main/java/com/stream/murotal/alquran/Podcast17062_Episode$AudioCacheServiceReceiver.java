/*
 * Routes audio cache broadcasts to the episode screen. Each branch reads a URI extra and acts only
 * when it matches the episode's current URL, from getCurrentUrl. It then updates the status text,
 * the download progress bar and the download menu items. The episode registers it in onStart and
 * unregisters it in onStop, so it only touches views while the screen is started. When a download
 * completes or the file is already cached, it also records the cache state with the playback
 * position and, if AUTOPLAY is set, sends a PLAY intent to AudioService.
 */
package com.stream.murotal.alquran;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

/**
 * AudioCacheService Module BroadcastReceiver; receives info from
 * audio cache and passes it onto the appropriate screen elements
 *
 */
public class Podcast17062_Episode$AudioCacheServiceReceiver extends BroadcastReceiver
{
	// Receiver owner
	final Podcast17062_Episode episode;

	/**
	 * Construct the receiver
	 */
	public Podcast17062_Episode$AudioCacheServiceReceiver(Podcast17062_Episode episode)
	{
		// The receiver reads and writes the episode's package-private fields directly, such as
		// downloadProgress, audioCache, audioService and playlist.
		this.episode = episode;
	}

	/**
	 * Receive a new intent
	 */
	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		if ("com.stream.murotal.alquran.AudioCache.broadcast.LOADED".equals(action))
		{
			String fileName = intent.getStringExtra("com.stream.murotal.alquran.extra.FILENAME");
			// Only the cache file this screen saves in onStop counts here; LOADED events for other
			// file names are ignored.
			if (fileName != null && fileName.equals("Podcast17062_cache.dat"))
			{
				episode.updateDownloadMenuItems();
			}
		}
		else
		if ("com.stream.murotal.alquran.AudioCache.broadcast.DOWNLOADING".equals(action))
		{
			// The item is downloading
			String uri = intent.getStringExtra("com.stream.murotal.alquran.extra.FROM_URI");
			// A missing or empty URI can never be the current track, so the event is dropped.
			if (uri != null && uri.length() > 0)
			{
				if (uri.equals(episode.getCurrentUrl()))
				{
					// Update the UI
					episode.updateDownloadMenuItems();
				}
			}
		}
		else
		if ("com.stream.murotal.alquran.AudioCache.broadcast.DOWNLOADED".equals(action) ||
			"com.stream.murotal.alquran.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action))
		{
			// The item was downloaded or is already in cache
			String uri = intent.getStringExtra("com.stream.murotal.alquran.extra.FROM_URI");
			if (uri != null && uri.length() > 0)
			{
				if (uri.equals(episode.getCurrentUrl()))
				{
					// The progress bar is looked up lazily and kept in the episode field, so later
					// events reuse the same view.
					if (episode.downloadProgress == null)
					{
						episode.downloadProgress = (ProgressBar)episode.findViewById(R.id.download_progress);
					}
					if (episode.downloadProgress != null)
					{
						episode.downloadProgress.setVisibility(View.GONE);
					}
					// The file is now cached, so the menu shows Delete instead of Download and
					// Cancel.
					episode.updateDownloadMenuItems();
					
					boolean autoplay = intent.getBooleanExtra("com.stream.murotal.alquran.extra.AUTOPLAY", false);
					if (autoplay)
					{
						// Start the item
						Intent playIntent = new Intent("com.stream.murotal.alquran.audio.action.PLAY", null,
							episode.getApplicationContext(), AudioService.class);
						// The status is set to PLAYING and stored with the current position if a
						// service is bound, as storeCacheState does.
						Podcast17062_Episode.updateStatusText(episode, CacheState.PLAYING);
						// This follows storeCacheState. The state is stored only when a cache and
						// a playlist are available.
						if (uri != null && episode.audioCache != null && episode.playlist != null)
						{
							// A position of -1 means no service is bound, so the state is stored
							// without a position. For example, with a service at 42000 ms,
							// putObjectWithFlag(uri, 42000, PLAYING) is called.
							int position = episode.audioService != null ? episode.audioService.getPosition() : -1;
							if (position != -1)
							{
								episode.audioCache.putObjectWithFlag(uri, position, CacheState.PLAYING);
							}
							else
							{
								episode.audioCache.putObject(uri, CacheState.PLAYING);
							}
						}
						// The track index and player type 2 match the episode's other PLAY
						// intents. Player type 2 is also the value AudioServiceReceiver checks in
						// STATE_CHANGED.
						playIntent.putExtra("com.stream.murotal.alquran.extra.TRACK_INDEX", episode.currentTrackIndex);
						playIntent.putExtra("com.stream.murotal.alquran.extra.PLAYER_TYPE", 2);
						Podcast17062_Episode.startAudioService(episode, playIntent);
					}
					else
					{
						// Update the state
						Podcast17062_Episode.updateStatusText(episode, CacheState.DOWNLOADED);
						if (uri != null && episode.audioCache != null && episode.playlist != null)
						{
							int position = episode.audioService != null ? episode.audioService.getPosition() : -1;
							if (position != -1)
							{
								episode.audioCache.putObjectWithFlag(uri, position, CacheState.DOWNLOADED);
							}
							else
							{
								episode.audioCache.putObject(uri, CacheState.DOWNLOADED);
							}
						}
					}
				}
			}
		}
		else
		if ("com.stream.murotal.alquran.AudioCache.broadcast.DELETED".equals(action))
		{
			// The item was deleted from cache
			String uri = intent.getStringExtra("com.stream.murotal.alquran.extra.FROM_URI");
			if (uri != null && uri.length() > 0)
			{
				if (uri.equals(episode.getCurrentUrl()))
				{
					// Update cache status text
					episode.setStatusText(context.getString(R.string.status_deleted));
					
					// Clear the status message
					if (episode.handler != null)
					{
						// CacheStateRunnable is posted 4500 ms later on the episode's handler, so
						// the deleted message stays visible for that long.
						episode.handler.postDelayed(new CacheStateRunnable(this), 4500); // Few seconds
					}
	
					// Show a toast message also
					Toast.makeText(episode,
						context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();								
				}
			}
		}
		else
		if ("com.stream.murotal.alquran.AudioCache.broadcast.CANCELLED".equals(action))
		{
			// The item's download was cancelled
			String uri = intent.getStringExtra("com.stream.murotal.alquran.extra.FROM_URI");
			if (uri != null && uri.length() > 0)
			{
				if (uri.equals(episode.getCurrentUrl()))
				{
					// Update the state
					Podcast17062_Episode.updateStatusText(episode, CacheState.CANCELLED);
					episode.updateDownloadMenuItems();
				}
			}
		}
		else
		if ("com.stream.murotal.alquran.AudioCache.broadcast.ERROR".equals(action))
		{
			// The item did not download successfully
			String uri = intent.getStringExtra("com.stream.murotal.alquran.extra.FROM_URI");
			if (uri != null && uri.length() > 0)
			{
				if (uri.equals(episode.getCurrentUrl()))
				{
					// Update cache status text
					String errorMessage = intent.getStringExtra("com.stream.murotal.alquran.extra.ERROR_MESSAGE");
					if (errorMessage != null && errorMessage.length() > 0)
					{
						// A non-empty error message is shown through the error_message format
						// string. Otherwise the generic ERROR label is used.
						episode.setStatusText(context.getString(R.string.error_message, errorMessage));
					}
					else
					{
						Podcast17062_Episode.updateStatusText(episode, CacheState.ERROR);
					}
					episode.updateDownloadMenuItems();
				}
			}
		}
		else
		if ("com.stream.murotal.alquran.AudioCache.broadcast.STATUS_CHANGE".equals(action))
		{
			// Cache item status changed in some way
			String uri = intent.getStringExtra("com.stream.murotal.alquran.extra.FILE");
			// STATUS_CHANGE carries the URI in the FILE extra, not FROM_URI.
			if (uri != null && uri.length() > 0)
			{
				if (uri.equals(episode.getCurrentUrl()))
				{
					String status = intent.getStringExtra("com.stream.murotal.alquran.extra.STATUS");
					if (status != null)
					{
						// valueOf throws IllegalArgumentException if the status string is not the
						// name of a CacheState constant.
						CacheState cacheState = CacheState.valueOf(status);
						Podcast17062_Episode.updateStatusText(episode, cacheState);
						episode.updateDownloadMenuItems();
					}
				}
			}
		}
	}
}
