/*
 * Reconciles the cache entries of the podcast's playlist with the files on storage and with what
 * the audio service is doing, off the main thread. doInBackground walks the playlist items and
 * clears the cached flag when storage is unavailable or the file is not downloaded. It requests
 * downloads for queued remote items and resets PLAYING or STREAMING rows that are not the
 * service's current item to STOPPED. It returns true when anything was written, and onPostExecute
 * then refreshes the list adapter. Without a bound audio service, only the cached flags are
 * checked.
 */
package com.stream.murotal.alquran;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheCheckTask2 extends AsyncTask<Object, Void, Object>
{
  final Podcast17071 podcast;

  public CacheCheckTask2(Podcast17071 paramPodcast17071)
  {
    this.podcast = paramPodcast17071;
  }

  @Override
  protected final Object doInBackground(Object[] paramArrayOfObject)
  {
    boolean bool1;
    if ((this.podcast.playlist != null) && (this.podcast.audioCache != null))
    {
      boolean bool3 = StorageUtils.isExternalStorageAvailable();
      boolean bool4 = StorageUtils.isExternalStorageWritable();
      if (this.podcast.audioService != null)
      {
        // bool5 tells whether the service plays this same playlist; only then is its current item
        // used to decide which row is current, otherwise AudioItem.empty() is the comparison
        // value.
        boolean bool5 = this.podcast.playlist.matches(this.podcast.audioService.getPlaylist());
        AudioItem localAudioItem = bool5 ? this.podcast.audioService.getCurrentItem() : AudioItem.empty();
        int j = this.podcast.playlist.size();
        bool1 = false;
        for (int i = 0; (i < j) && (!isCancelled()); i++)
        {
          AudioItem localAudioItem1 = this.podcast.playlist.getItem(i);
          if (localAudioItem1 == null)
            continue;
          String str = localAudioItem1.getUri();
          boolean bool6 = localAudioItem1.isSameAs(localAudioItem);
          if (this.podcast.audioCache.containsKey(str))
          {
            CacheItem localCacheItem = this.podcast.audioCache.getItem(str);
            // a cached entry whose file can no longer be found is marked as not cached
            if ((localCacheItem.isCached()) && ((!bool3) || (!this.podcast.isDownloaded(str))))
            {
              this.podcast.audioCache.putBoolean(str, false);
              bool1 = true;
            }
            CacheState localCacheState = localCacheItem.getState();
            // Downloads are requested only when storage is writable and the entry is QUEUED, and
            // only for remote, non-asset items. Example: a QUEUED remote item on writable storage
            // calls requestDownload(uri, false, false) without setting the changed flag.
            if ((bool4) && (localCacheState == CacheState.QUEUED))
            {
              if ((localAudioItem1.isRemote()) && (!localAudioItem1.isAsset()))
                this.podcast.audioCache.requestDownload(localAudioItem1.getUri(), false, false);
            }
            else if (((localCacheState == CacheState.PLAYING) || (localCacheState == CacheState.STREAMING)) && ((!bool5) || (!bool6)))
            {
              // Only one row may look active: a row left at PLAYING or STREAMING whose item is not
              // the service's current one, or whose playlist differs, goes back to STOPPED.
              this.podcast.audioCache.putObject(str, CacheState.STOPPED);
              bool1 = true;
            }
          }
          // For the current item the live service state overrides what is stored. These writes set
          // the changed flag even when the state was already the same, so a playing or paused
          // service always triggers an adapter refresh.
          if ((bool5) && (bool6))
          {
            if (this.podcast.audioService.isPlaying())
            {
              if (this.podcast.audioService.isStreaming())
              {
                this.podcast.audioCache.putObject(str, CacheState.STREAMING);
                bool1 = true;
              }
              else
              {
                this.podcast.audioCache.putObject(str, CacheState.PLAYING);
                bool1 = true;
              }
            }
            else if (this.podcast.audioService.isPaused())
            {
              this.podcast.audioCache.putObject(str, CacheState.PAUSED);
              bool1 = true;
            }
          }
        }
      }
      else
      {
        // With no audio service only the cached flag is reconciled; stored playback states stay as
        // they are.
        int m = this.podcast.playlist.size();
        bool1 = false;
        for (int k = 0; (k < m) && (!isCancelled()); k++)
        {
          AudioItem localAudioItem2 = this.podcast.playlist.getItem(k);
          if (localAudioItem2 != null)
          {
            String str = localAudioItem2.getUri();
            if ((this.podcast.audioCache.containsKey(str)) && (this.podcast.audioCache.getItem(str).isCached())
                && ((!bool3) || (!this.podcast.isDownloaded(str))))
            {
              this.podcast.audioCache.putBoolean(str, false);
              bool1 = true;
            }
          }
        }
      }
    }
    else
    {
      bool1 = false;
    }
    // Boxed because the AsyncTask result type is Object; onPostExecute casts it back.
    return new Boolean(bool1);
  }

  @Override
  protected final void onCancelled()
  {
  }

  @Override
  protected final void onPostExecute(Object paramObject)
  {
    Boolean localBoolean = (Boolean)paramObject;
    // A cancelled task skips the refresh; notifyDataSetChanged makes the rows re-read their cache
    // states.
    if ((!isCancelled()) && (localBoolean.booleanValue()))
    {
      BaseAdapter localBaseAdapter = (BaseAdapter)this.podcast.getListAdapter();
      if (localBaseAdapter != null)
        localBaseAdapter.notifyDataSetChanged();
    }
  }
}
