/*
 * Background task that brings the per-URL cache entries of the podcast's playlist in line with
 * storage and the player, then redraws the list if anything changed. doInBackground walks the
 * playlist and writes through cacheService. onPostExecute reads the Boolean result on the UI
 * thread. With no player bound, only the cached flags are checked. With no playlist or no cache
 * service, the task reports no change.
 */
package com.stream.murotal.alquran;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheLoadTask4 extends AsyncTask
{
    final Podcast17076 podcast;

    public CacheLoadTask4(Podcast17076 owner)
    {
        super();
        podcast = owner;
    }

    // Brings the cache states of the playlist items in line with the storage and the player; returns whether any changed
    protected final Object doInBackground(Object params[])
    {
        boolean changed;
        if(podcast.playlist != null && podcast.cacheService != null)
        {
            // storageReady decides whether a cached flag can still stand. downloadAllowed decides
            // whether queued downloads are requested again.
            boolean storageReady = StorageUtils.isExternalStorageAvailable();
            boolean downloadAllowed = StorageUtils.isExternalStorageWritable();
            if(podcast.audioService != null)
            {
                boolean isCurrentPlaylist = podcast.playlist.matches(podcast.audioService.getPlaylist());
                // When this playlist is not the player's, an empty item is the comparison target
                // for isSameAs below.
                AudioItem currentItem = isCurrentPlaylist ? podcast.audioService.getCurrentItem() : AudioItem.empty();
                int count = podcast.playlist.size();
                changed = false;
                // isCancelled is checked on each pass, so a cancel stops the walk between items.
                // Entries already written stay.
                for(int i = 0; i < count && !isCancelled(); i++)
                {
                    AudioItem audioItem = podcast.playlist.getItem(i);
                    if(audioItem != null)
                    {
                        String url = audioItem.getUri();
                        boolean isCurrentItem = audioItem.isSameAs(currentItem);
                        if(podcast.cacheService.containsKey(url))
                        {
                            CacheItem cacheItem = podcast.cacheService.getItem(url);
                            // A cached flag is reset when storage is unavailable or the file is
                            // missing. For example, with storage unmounted storageReady is false,
                            // so every entry marked cached in the loop is set to false.
                            if(cacheItem.isCached() && !(storageReady && podcast.isCachedFile(url)))
                            {
                                podcast.cacheService.putBoolean(url, false);
                                changed = true;
                            }
                            CacheState state = cacheItem.getState();
                            // A queued item is requested again only when storage is writable and
                            // the item is remote and not an asset. Because of the else-if, a
                            // QUEUED entry is never reset to STOPPED here.
                            if(downloadAllowed && state == CacheState.QUEUED)
                            {
                                if(audioItem.isRemote() && !audioItem.isAsset())
                                    podcast.cacheService.requestDownload(audioItem.getUri(), false, false);
                            } else
                            if((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!isCurrentPlaylist || !isCurrentItem))
                            {
                                // A PLAYING or STREAMING mark on an item that is not the player's
                                // current one is turned back to STOPPED.
                                podcast.cacheService.putObject(url, CacheState.STOPPED);
                                changed = true;
                            }
                        }
                        // The player's current item is marked from its live state: STREAMING or
                        // PLAYING while playing, PAUSED when paused. In any other state nothing is
                        // written for it. This runs even when the URL had no cache entry.
                        if(isCurrentPlaylist && isCurrentItem)
                        {
                            if(podcast.audioService.isPlaying())
                            {
                                if(podcast.audioService.isStreaming())
                                {
                                    podcast.cacheService.putObject(url, CacheState.STREAMING);
                                    changed = true;
                                } else
                                {
                                    podcast.cacheService.putObject(url, CacheState.PLAYING);
                                    changed = true;
                                }
                            } else
                            if(podcast.audioService.isPaused())
                            {
                                podcast.cacheService.putObject(url, CacheState.PAUSED);
                                changed = true;
                            }
                        }
                    }
                }
            } else
            {
                // Without a player, only the cached-flag check runs.
                int count = podcast.playlist.size();
                changed = false;
                for(int i = 0; i < count && !isCancelled(); i++)
                {
                    AudioItem audioItem = podcast.playlist.getItem(i);
                    if(audioItem != null)
                    {
                        String url = audioItem.getUri();
                        if(podcast.cacheService.containsKey(url) && podcast.cacheService.getItem(url).isCached()
                                && !(storageReady && podcast.isCachedFile(url)))
                        {
                            podcast.cacheService.putBoolean(url, false);
                            changed = true;
                        }
                    }
                }
            }
        } else
        {
            if(podcast.playlist != null)
            {
                AudioCacheService cacheService = podcast.cacheService;
            }
            changed = false;
        }
        // The flag is boxed because the AsyncTask result is untyped.
        return new Boolean(changed);
    }

    protected final void onCancelled()
    {
    }

    /**
     * This runs on the UI thread. The list is redrawn only for a run that was not cancelled and
     * changed something, and only if an adapter is set.
     */
    protected final void onPostExecute(Object result)
    {
        Boolean changed = (Boolean)result;
        if(!isCancelled() && changed.booleanValue())
        {
            BaseAdapter adapter = (BaseAdapter)podcast.getListAdapter();
            if(adapter != null)
                adapter.notifyDataSetChanged();
        }
    }
}
