package com.stream.murotal.alquran;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Background pass that brings the cache service's per-item flags in line with storage and playback
 * state. The owner's list is redrawn only if at least one flag changed.
 */
final class CacheRefreshTask4 extends AsyncTask {
    final Podcast17072 owner;

    public CacheRefreshTask4(Podcast17072 podcast) {
        super();
        this.owner = podcast;
    }

    /**
     * Override method for AsyncTask implementation
     * Updates Playlist items cache state
     * based on the current Playlist audio cache state
     */
    @Override
    protected final Object doInBackground(Object[] params) {
        // Set to true whenever a flag is changed. onPostExecute reads it to decide whether the
        // list needs a redraw.
        boolean result = false;

        if ((this.owner.playlist == null) || (this.owner.audioCacheService == null)) {
        	/* nothing to refresh without a playlist and a cache service */
        }else {
        	// Storage state is read once before the loop, so every item in one pass is judged
        	// against the same snapshot.
        	boolean isExternalMediaPresent = StorageUtils.isExternalStorageAvailable();
    		boolean isExternalMediaWritable = StorageUtils.isExternalStorageWritable();

    		/**
    		 * If audio playback service is unavailable only the downloaded flags are checked
    		 * */
    		
    		if (this.owner.audioService == null) {
    			/* if audio service is unavailable */
    			int size = this.owner.playlist.size();

    			for (int i = 0; i < size; i++) {

    				// Cancellation is checked before each item. A cancelled pass stops early, and
    				// onPostExecute then skips the redraw.
    				if (this.isCancelled()) {
    					break;
    				}

    				AudioItem audioItem = this.owner.playlist.getItem(i);

    				// A null slot is skipped and does not end the pass.
    				if (audioItem == null) {
    					continue;
    				}

    				String key = audioItem.getUri();

    				if (this.owner.audioCacheService.containsKey(key)) {
    					CacheItem cacheItem = this.owner.audioCacheService.getItem(key);

    					if (cacheItem.isCached()) {
    						// A downloaded item loses its downloaded flag when external media is
    						// absent or its file is gone.
    						if ((!isExternalMediaPresent) || (!Podcast17072.hasCachedFile(this.owner, key))) {
    							/* media vanished externally */
    							this.owner.audioCacheService.putBoolean(key, false);
    							result = true;
    						}
    					}
    				}
    			}
    		} else {
    			/*
    			 * Playback service is available
    			 * */

    			boolean current = this.owner.playlist.matches(this.owner.audioService.getPlaylist());
    			// If the service plays a different playlist, current is false, so no item here is
    			// treated as the playing one.
    			AudioItem currentItem = current ? this.owner.audioService.getCurrentItem()
    					: AudioItem.empty();
    			int size = this.owner.playlist.size();

    			for (int i = 0; i < size; i++) {

    				if (this.isCancelled()) {
    					break;
    				}

    				AudioItem audioItem = this.owner.playlist.getItem(i);

    				if (audioItem == null) {
    					continue;
    				}

    				CacheState cacheState = null;
    				boolean equal = audioItem.isSameAs(currentItem);
    				String key = audioItem.getUri();

    				if (this.owner.audioCacheService.containsKey(key)) {
    					CacheItem cacheItem = this.owner.audioCacheService.getItem(key);

    					if (cacheItem.isCached()) {
    						if ((!isExternalMediaPresent) || (!Podcast17072.hasCachedFile(this.owner, key))) {
    							/* media vanished externally */
    							this.owner.audioCacheService.putBoolean(key, false);
    							result = true;
    						}
    					}

    					cacheState = cacheItem.getState();

    					// Only when storage is writable, a queued item whose local file is gone
    					// has its queued flag cleared. This branch does not set result, so on its
    					// own it does not redraw the list.
    					if (isExternalMediaWritable && (cacheState == CacheState.QUEUED)) {
    						if (!audioItem.isAsset()) {
    							/* reset for queued track */
    							this.owner.audioCacheService.requestDownload(audioItem.getUri(), false, false);
    						}
    					} else if ((cacheState == CacheState.PLAYING)
    							|| (cacheState == CacheState.STREAMING)) {

    						// Only the track the service is actually on may keep PLAYING or
    						// STREAMING. Every other item in those states is reset to STOPPED.
    						if ((!current) || (!equal)) {
    							/*
    							 * playing or streaming flags for all
    							 * playlist except current track will
    							 * be set to "stopped"
    							 */
    							this.owner.audioCacheService.putObject(key,
    									CacheState.STOPPED);
    							result = true;
    						}
    					}
    				}
    				
    				// Runs whether or not the cache held the key. The current item's state comes
    				// from the player: STREAMING or PLAYING while playing, PAUSED while paused,
    				// otherwise left as cached.
    				if (current && equal) {
    					/* update cache status for current audio item while playing */
    					
    					if (this.owner.audioService.isPlaying()) {
        					if (this.owner.audioService.isStreaming()) {
        						this.owner.audioCacheService.putObject(key, CacheState.STREAMING);
        						result = true;
        					}else {
        						this.owner.audioCacheService.putObject(key, CacheState.PLAYING);
        						result = true;
        					}
        				} else if (this.owner.audioService.isPaused()) {
        					/*
        					 * Player is paused so we set the state
        					 * accordingly
        					 */
        					this.owner.audioCacheService.putObject(key, CacheState.PAUSED);
        					result = true;
        				}
    				}

    			}
    		}
        }
        // The flag is boxed because this untyped AsyncTask passes results as Object.
        return new Boolean(result);
    }

	@Override
	protected final void onCancelled() {
	}

    /**
     * Override method for AsyncTask implementation
     * This method is an entry point for the UI thread
     * Ensures that list adapter is being notified about data set changed event.
     */
	@Override
	protected final void onPostExecute(Object result) {
		Boolean resultBoolean = (Boolean) result;

		// Redraws only for a pass that finished and changed something. The adapter is null-checked
		// before use.
		if (!this.isCancelled() && resultBoolean) {
			BaseAdapter adapter = (BaseAdapter) this.owner.getListAdapter();
			
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}
}
