/*
 * Runs in the background over the podcast screen's playlist and brings the per-URL records in
 * audioCacheService in line with storage and the player. For each item it clears the cached flag
 * when external storage is unavailable or the file is gone. When audioService is bound, it also
 * does three things: it re-requests downloads still marked QUEUED, it marks PLAYING or STREAMING
 * records as STOPPED unless they belong to the player's current track, and it writes the live
 * state for that current track. The pass reads fields of the Podcast17079 it holds, and
 * onPostExecute refreshes the list adapter on the UI thread only if some record was written.
 */
package com.stream.murotal.alquran;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class Podcast17079CacheCleanupTask extends AsyncTask<Object, Object, Object> {

	final Podcast17079 podcast;
	
	public Podcast17079CacheCleanupTask(final Podcast17079 podcast) {
		
		this.podcast = podcast;
		
	}
	
	@Override
	protected Object doInBackground(Object... list) {
		
        // Set by any write to the cache service; onPostExecute uses it to decide whether the list
        // needs redrawing.
        boolean changed = false;
        
        // Without a playlist or a bound cache service there is nothing to compare, so the task
        // returns false and no refresh happens.
        if (podcast.playlist != null && podcast.audioCacheService != null) {

            // Both storage checks are taken once before the loop, so every item in this pass sees
            // the same answers.
            boolean extStorage = StorageUtils.isExternalStorageAvailable();
            boolean queueing = StorageUtils.isExternalStorageWritable();
            
            // With the audio service bound, the full pass also syncs playback states; otherwise
            // the else branch only checks cached flags.
            if (podcast.audioService != null) {
                
                // An item can only be the playing track when the player holds this same list.
                boolean sameList = podcast.playlist.matches(podcast.audioService.getPlaylist());
                
                // When the lists differ, the player's item is not consulted; the later checks also
                // require sameList, so currentItem only matters for the same list.
                AudioItem current = sameList ? podcast.audioService.getCurrentItem() : AudioItem.empty();
                
                int count = podcast.playlist.size();
                
                for (int i = 0; i < count; ++i) {
                    
                    // Checked before each item so a cancelled task stops early; writes made before
                    // the break stay in place.
                    if (isCancelled())
                        break;
                    
                    AudioItem item = podcast.playlist.getItem(i);
                    
                    if (item != null) {
                    	
                        final String url = item.getUri();
                        
                        final boolean currentItem = item.isSameAs(current);

                        // Items with no record in the cache service skip this block, but they can
                        // still get a playback state written below.
                        if (podcast.audioCacheService.containsKey(url)) {

                            CacheItem ci = podcast.audioCacheService.getItem(url);

                            if (ci.isCached()) {

                                // drop the cached flag when the cached file can't be found
                                if (!extStorage || !podcast.hasCachedFile(url)) {
                                    
                                    podcast.audioCacheService.putBoolean(url, false);
                                    changed = true;
                                    
                                }
                                
                            }
                            
                            CacheState state = ci.getState();
                            
                            // A queued download is only re-requested when storage is writable.
                            if (queueing && state == CacheState.QUEUED) {

                                // Assets and non-downloadable items are never requested. The
                                // request does not set changed, so on its own it triggers no
                                // refresh.
                                if (item.isDownloadable() && !item.isAsset()) {

                                	podcast.audioCacheService.requestDownload(item.getUri(), false, false);
                                    
                                }
                                
                            }
                            else if (state == CacheState.PLAYING || state == CacheState.STREAMING) {

                                // Resets a stale mark. Example: the player moved from item 2 to
                                // item 3, so item 2's leftover PLAYING becomes STOPPED here, and
                                // item 3 gets its state in the block below.
                                if (!sameList || !currentItem) {

                                	podcast.audioCacheService.putObject(url, CacheState.STOPPED);
                                    changed = true;
                                    
                                }
                                
                            }
                            
                        }
                        
                        // The current track's state comes from the live player even if the track
                        // had no cache record, and it overrides what the block above left.
                        if (sameList && currentItem) {

                            if (podcast.audioService.isPlaying()) {

                                // A playing track that is streaming is stored as STREAMING;
                                // otherwise it is stored as PLAYING.
                                if (podcast.audioService.isStreaming()) {

                                	podcast.audioCacheService.putObject(url, CacheState.STREAMING);
                                    changed = true;
                                    
                                }
                                else {

                                	podcast.audioCacheService.putObject(url, CacheState.PLAYING);
                                    changed = true;
                                    
                                }
                                
                            }
                            else if (podcast.audioService.isPaused()) {

                            	podcast.audioCacheService.putObject(url, CacheState.PAUSED);
                                changed = true;
                                
                            }
                            
                        }
                        
                    }
                    
                }
                
            }
            else {

                // No player is bound, so only the cached flags are checked, using the same rule as
                // the first branch.
                int count = podcast.playlist.size();
                
                for (int i = 0; i < count; ++i) {
                    
                    if (isCancelled())
                        break;
                    
                    AudioItem item = podcast.playlist.getItem(i);
                    
                    if (item != null) {
                    	
                        String url = item.getUri();
                        
                        if (podcast.audioCacheService.containsKey(url)) {
                        	
                            CacheItem ci = podcast.audioCacheService.getItem(url);
                            
                            if (ci.isCached()) {
                            	
                                if (!extStorage || !podcast.hasCachedFile(url)) {
                                	
                                	podcast.audioCacheService.putBoolean(url, false);
                                    changed = true;
                                    
                                }
                                
                            }
                            
                        }
                        
                    }
                    
                }
                
            }
            
        }
        
        return new Boolean(changed);
        
	}
	
    @Override 
    protected void onPostExecute(Object result) {
        
        // doInBackground always returns a Boolean, so the cast holds.
        Boolean changed = (Boolean) result;

        // A cancelled task does no UI work, even if it already changed records.
        if (!isCancelled() && changed) {

            // notifyDataSetChanged makes the list rebind its rows so they show the updated cache
            // states.
            BaseAdapter adapter = (BaseAdapter) podcast.getListAdapter();
            
            if (adapter != null)
            	adapter.notifyDataSetChanged();
            
        }
        
    }

    @Override 
    protected void onCancelled() {
        
    }

}
