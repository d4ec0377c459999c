package com.stream.murotal.alquran;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Asynchronous task used to clean up AudioCache
 */
final class Podcast17064CacheLoadTask extends AsyncTask<Object, Object, Object>
{
	final Podcast17064 podcast;
	
	public Podcast17064CacheLoadTask(Podcast17064 podcast)
	{
		super();
		
		this.podcast = podcast;
	}
	
	/**
	 * Runs off the UI thread and returns whether any cache entry changed, so the list is refreshed
	 * only when needed.
	 */
	@Override
    protected Object doInBackground(Object... params)
    {
		boolean updated = false;
		
		// Returns false when there is no playlist or no cache service.
		if (podcast.playlist != null && podcast.audioCacheService != null)
		{
			boolean streamEnabled = StorageUtils.isExternalStorageAvailable();
			boolean downloadEnabled = StorageUtils.isExternalStorageWritable();
			
			if (podcast.audioService != null)
			{ 
				boolean playingThisPlaylist = podcast.playlist.matches(podcast.audioService.getPlaylist());
				// AudioItem.empty() is the current item whenever this playlist is not the one
				// playing.
				AudioItem currentItem = playingThisPlaylist ? podcast.audioService.getCurrentItem() : AudioItem.empty();
				
				final int count = podcast.playlist.size();
				// isCancelled is checked on every pass, so a cancel stops the loop between items.
				for (int i = 0; i < count && !this.isCancelled(); i++)
				{
					AudioItem item = podcast.playlist.getItem(i);
					if (item != null)
					{
						final String key = item.getUri();
						final boolean isEqual = item.isSameAs(currentItem);
						final boolean containsKey = podcast.audioCacheService.containsKey(key);
						
						// If the track is cached, remove cached files if not permitted by the current cache policy 
						if (containsKey)
						{
							final CacheItem cacheItem = podcast.audioCacheService.getItem(key);
							boolean cached = cacheItem.isCached();
							if (cached)
							{
								// A cached file is kept only while the storage is there and
								// isDownloaded holds for this key. Otherwise its cached flag is
								// cleared.
								boolean found = streamEnabled && podcast.isDownloaded(key);
								if (!found)
								{
									podcast.audioCacheService.putBoolean(key, false);
									updated = true;
								}
							}
					
							// If downloads are enabled, check whether a queued track should be requested
							final CacheState cacheState = cacheItem.getState();
							// A queued track is requested only if it is downloadable and its
							// download is not yet complete.
							if (downloadEnabled && cacheState == CacheState.QUEUED)
							{
								if (item.isDownloadable() && !podcast.audioCacheService.isCached(key))
								{
									podcast.audioCacheService.requestDownload(item.getUri(), false, false);
								}
							}
							// Otherwise, reset any progress status back to stopped for non current item
							else if (cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING)
							{
								// Playing or streaming states survive only on the current item of
								// the active playlist. All others are reset to STOPPED.
								if (!playingThisPlaylist || !isEqual)
								{
									podcast.audioCacheService.putObject(key, CacheState.STOPPED);
									updated = true;
								}
							}
						}
						
						// Lastly, ensure current item state not reverted to stopped in cache
						if (playingThisPlaylist && isEqual)
						{
							// Always update cache state for current item to ensure current state is maintained
							if (podcast.audioService.isPlaying())
							{
								// This write runs after the reset above, so the current item
								// always ends in its live state. Streaming wins over plain
								// playing. When the service is neither playing nor paused, nothing
								// is written.
								if (podcast.audioService.isStreaming())
								{
									podcast.audioCacheService.putObject(key, CacheState.STREAMING);
									updated = true;
								}
								else
								{
									// Update progress to CacheState.PLAYING to ensure it's synced with current
									podcast.audioCacheService.putObject(key, CacheState.PLAYING);
									updated = true;
								}
							}
							else if (podcast.audioService.isPaused())
							{
								// Update progress to CacheState.PAUSED to ensure it's synced with current
								podcast.audioCacheService.putObject(key, CacheState.PAUSED);
								updated = true;
							}
						}
					}
				}
			}
			else
			{
				// AudioService unavailable, just clean up cache for current playlist
				final int count = podcast.playlist.size();
				// Without the playback service only the cache policy is applied. Item states are
				// not touched.
				for (int i = 0; i < count && !this.isCancelled(); i++)
				{
					AudioItem item = podcast.playlist.getItem(i);
					if (item != null)
					{
						final String key = item.getUri();
						final boolean containsKey = podcast.audioCacheService.containsKey(key);
						if (containsKey)
						{
							final CacheItem cacheItem = podcast.audioCacheService.getItem(key);
							boolean cached = cacheItem.isCached();
							if (cached)
							{
								boolean found = streamEnabled && podcast.isDownloaded(key);
								if (!found)
								{
									podcast.audioCacheService.putBoolean(key, false);
									updated = true;
								}
							}
						}
					}
				}
			}
		}
		
		return new Boolean(updated);
    }
	
	@Override
    protected void onPostExecute(Object result)
    {
		// Refreshes the list only if the task was not cancelled and some entry changed.
		boolean updated = ((Boolean) result).booleanValue();
		
		if (!this.isCancelled() && updated)
		{
			BaseAdapter adapter = (BaseAdapter) podcast.getListAdapter();
			if (adapter != null)
			{
				adapter.notifyDataSetChanged();
			}
		}
    }
	
	@Override
    protected void onCancelled()
    {

    }
}
