/*
 * Background task that brings the cache's per-track state in line with storage and the player for
 * each item in the podcast's playlist, then refreshes the list adapter on the main thread if
 * anything changed. Cached flags are cleared for files no longer available. With the player bound,
 * queued remote items are downloaded when storage is writable, stale PLAYING or STREAMING states
 * become STOPPED, and the player's current item gets PLAYING, STREAMING or PAUSED. Both loops stop
 * early on cancellation.
 */
package com.stream.murotal.alquran;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class EpisodeStatusTask extends AsyncTask
{

	public EpisodeStatusTask(Podcast17059 podcast)
	{
		this.podcast = podcast;
	}

	@Override
	protected final void onPostExecute(Object obj)
	{
		Boolean boolean1 = (Boolean)obj;
		// The result is false when nothing changed, and a cancelled task skips the refresh.
		if(!isCancelled() && boolean1.booleanValue())
		{
			BaseAdapter baseadapter = (BaseAdapter)podcast.getListAdapter();
			if(baseadapter != null)
				baseadapter.notifyDataSetChanged();
		}
	}

	@Override
	protected final Object doInBackground(Object aobj[])

	{
		String s;

		boolean flag1;

		boolean flag2;

		boolean flag3;

		int j;

		boolean flag = false;

		// Without a playlist or a cache service, the task does nothing and returns false.
		if(podcast.playlist != null && podcast.audioCacheService != null) {
			flag1 = StorageUtils.isExternalStorageAvailable();
			flag2 = StorageUtils.isExternalStorageWritable();
			if(podcast.audioService != null)
			{
				flag3 = podcast.playlist.matches(podcast.audioService.getPlaylist());
				AudioItem audioitem = null;
				if(flag3)
					audioitem = podcast.audioService.getCurrentItem();
				else
					audioitem = AudioItem.empty();
				j = podcast.playlist.size();
				int k = 0;
				 do
				{
					if(k >= j || isCancelled())
						break;
					AudioItem audioitem1 = podcast.playlist.getItem(k);
					if(audioitem1 != null)
					{
						s = audioitem1.getUri();
						boolean flag4 = audioitem1.isSameAs(audioitem);
						if(podcast.audioCacheService.containsKey(s))
						{
							CacheItem cacheitem = podcast.audioCacheService.getItem(s);
							if(cacheitem.isCached())
							{
								boolean flag5 = false;
								// A cached flag is kept only if external storage is available and
								// the file exists. Otherwise it is set to false and a refresh is
								// due.
								if(flag1 && podcast.isCachedFileAvailable(s))
									flag5 = true;
								if(!flag5)
								{
									podcast.audioCacheService.putBoolean(s, false);
									flag = true;
								}
							}
							CacheState cachestate = cacheitem.getState();
							if(flag2 && cachestate == CacheState.QUEUED)
							{
								// Only remote items not yet cached are requested.
								if(audioitem1.isRemote() && !podcast.audioCacheService.isCached(audioitem1.getUri()))
									podcast.audioCacheService.requestDownload(audioitem1.getUri(), false, false);
							} else
							if((cachestate == CacheState.PLAYING || cachestate == CacheState.STREAMING) && (!flag3 || !flag4))
							{
								podcast.audioCacheService.putObject(s, CacheState.STOPPED);
								flag = true;
							}
						}
						// The current item's state follows the player. A stopped player leaves the
						// state unchanged.
						if(flag3 && flag4)
						{
							if(podcast.audioService.isPlaying())
							{
								if(podcast.audioService.isStreaming())
								{
									podcast.audioCacheService.putObject(s, CacheState.STREAMING);
									flag = true;
								} else
								{
									podcast.audioCacheService.putObject(s, CacheState.PLAYING);
									flag = true;
								}
							} else
							if(podcast.audioService.isPaused())
							{
								podcast.audioCacheService.putObject(s, CacheState.PAUSED);
								flag = true;
							}
						}
					}
					k++;
				} while(true);
			} else
			{
				// With no player bound, only the cached-file check runs.
				j = podcast.playlist.size();
				int l = 0;
				do
				{

					if(l >= j || isCancelled())
						break;
					AudioItem audioitem2 = podcast.playlist.getItem(l);
					if(audioitem2 != null)
					{
						s = audioitem2.getUri();
						if(podcast.audioCacheService.containsKey(s))
						{
							CacheItem cacheitem1 = podcast.audioCacheService.getItem(s);
							if(cacheitem1.isCached())
							{
								boolean flag6 = false;
								if(flag1 && podcast.isCachedFileAvailable(s))
									flag6 = true;
								if(!flag6)
								{
									podcast.audioCacheService.putBoolean(s, false);
									flag = true;
								}
							}
						}
					}
					l++;
				} while(true);
			}
		}

		Object obj = Boolean.valueOf(flag);
		return obj;
	}

	@Override
	protected final void onCancelled()
	{
	}

	final Podcast17059 podcast;



}
