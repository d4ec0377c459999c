/*
 * Background pass that walks the activity's playlist and brings each entry's record in the cache
 * service up to date. When an audio service is bound, it also matches those records against what
 * that service is playing. doInBackground returns a Boolean changed flag, and onPostExecute reads
 * it to decide whether to refresh the list adapter. The task reads the activity's playlist,
 * audioCacheService and audioService fields, which the service connections fill in.
 */
package com.stream.murotal.alquran;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheCheckTask extends AsyncTask {
	final Podcast17067 activity;
	
	public CacheCheckTask(Podcast17067 activity) {
		super();
		this.activity = activity;
	}
	
	@Override
	protected final Object doInBackground(Object... params) {
		// Set to true on every write to the cache service except download requests; it is the only
		// value handed to onPostExecute.
		boolean changed = false;
		
		// Without a playlist or cache service there is nothing to reconcile, so the result is
		// false and the adapter is left alone.
		if (activity.playlist == null || activity.audioCacheService == null)
		{
			return new Boolean(changed);
		}

		boolean isStorageReady = StorageUtils.isExternalStorageAvailable();
	    boolean isDownloadAllowed = StorageUtils.isExternalStorageWritable();
	    
	    if (activity.audioService != null) {
	    	boolean isSame = activity.playlist.matches(activity.audioService.getPlaylist());
	    	// When the service is on another playlist, current is an empty item, so no entry here
	    	// counts as the one being played.
	    	AudioItem current = (isSame) ? activity.audioService.getCurrentItem() : AudioItem.empty();
	    	CacheState cacheState;
		    int size = activity.playlist.size(); 
	
		    // isCancelled is checked on each pass so a cancelled task stops partway through the
		    // list.
		    for (int i = 0; i < size && !isCancelled(); i++)
			{
		    	AudioItem item = activity.playlist.getItem(i);
				
				if (item == null)
					continue;
				
				String url = item.getUri();
				boolean same = item.isSameAs(current);
				
				if (activity.audioCacheService.containsKey(url))
				{					
					CacheItem cache = activity.audioCacheService.getItem(url);
					boolean isDownloaded = cache.isCached();
					// Short-circuits, so activity.hasNewHtml is only called for cached entries and
					// only when external storage is available.
					boolean hasNewHtml = isDownloaded && isStorageReady && activity.hasNewHtml(url);
					
			    	// A cached entry without that flag has its boolean in the cache service reset
			    	// to false, which counts as a change.
			    	if (isDownloaded && !hasNewHtml) {
			    		activity.audioCacheService.putBoolean(url, false);
			    		changed = true;
			    	}
	
			    	cacheState = cache.getState();

			    	// A queued entry is requested for download only when storage is writable, the
			    	// item is remote and the service does not already hold it; this does not set
			    	// changed.
			    	if (isDownloadAllowed && cacheState == CacheState.QUEUED) {
		    			if (item.isRemote()) {
		    				if (!activity.audioCacheService.isCached(url))
		    					activity.audioCacheService.requestDownload(item.getUri(), false, false);
		    			}
			    	}
		    		else if (cacheState == CacheState.PLAYING || 
		    				cacheState == CacheState.STREAMING) {
		    			// A PLAYING or STREAMING record becomes STOPPED unless the entry is the
		    			// item the service is on in this same playlist; e.g. after switching
		    			// tracks, the old entry's STREAMING turns into STOPPED.
		    			if (!isSame || !same) {
		    				activity.audioCacheService.putObject(url, CacheState.STOPPED);
		    				changed = true;
		    			}
				    }
				}
				
				// The entry the service is on then gets its live state written, even if it had no
				// cache record yet; a stopped service writes nothing here.
				if (isSame && same)	{	    		
					if (activity.audioService.isPlaying()) {
						if(activity.audioService.isStreaming()) {
							activity.audioCacheService.putObject(url, CacheState.STREAMING);
			        		changed = true;
						}
						else {
							activity.audioCacheService.putObject(url, CacheState.PLAYING);
		    				changed = true;
						}
					}
					else if (activity.audioService.isPaused()) {
						activity.audioCacheService.putObject(url, CacheState.PAUSED);
						changed = true;
					}
				}
			}
	    }
	    else {
		    // With no audio service, only the cached-flag reset runs and play states are left as
		    // stored.
		    int size = activity.playlist.size(); 
		    
		    for (int i = 0; i < size && !isCancelled(); i++)
			{
		    	AudioItem item = activity.playlist.getItem(i);
	
				if (item == null)
					continue;
				
				String url = item.getUri();
				
				if (activity.audioCacheService.containsKey(url))
				{					
					CacheItem cache = activity.audioCacheService.getItem(url);
					boolean isDownloaded = cache.isCached();
					boolean hasNewHtml = isDownloaded && isStorageReady && activity.hasNewHtml(url);
					
			    	if (isDownloaded && !hasNewHtml) {
			    		activity.audioCacheService.putBoolean(url, false);
			    		changed = true;
			    	}
				}
			}
	    }

		return new Boolean(changed);
	}
	
	@Override
	protected final void onCancelled() {
		;
	}
	
    @Override
    protected final void onPostExecute(Object result) {
    	Boolean changed = (Boolean)result; 
	
		// The adapter is refreshed only when something changed and the task was not cancelled.
		if (!isCancelled() && changed) {
	    	BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
	        
	        if (adapter != null)
	        	adapter.notifyDataSetChanged();
		}    		
    }
}
