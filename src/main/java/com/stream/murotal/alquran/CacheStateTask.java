/*
 * Runs off the UI thread to bring the cached state of each Podcast17073 playlist item in line with
 * external storage and the playback service. doInBackground walks the playlist, writes any
 * corrections into audioCacheService and returns a Boolean telling whether something changed.
 * onPostExecute then runs on the UI thread and uses that flag to decide whether the list should be
 * redrawn. The task reads the playlist, audioService and audioCacheService fields of the owning
 * screen as they are while it runs.
 */
package com.stream.murotal.alquran;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheStateTask extends AsyncTask {
    final Podcast17073 podcast;

    public CacheStateTask(Podcast17073 podcast) {
        super();
        this.podcast = podcast;
    }

    /**
     * Updates Playlist items cache state
     * based on the current Playlist audio cache state
     */
    @Override
    protected final Object doInBackground(Object[] params) {
        // result becomes true whenever a cache entry is rewritten, and it is the only thing
        // onPostExecute looks at to decide on a redraw.
        boolean result = false;

        if ((this.podcast.playlist == null) || (this.podcast.audioCacheService == null)) {
            /* nothing to refresh without a playlist and a cache service */
        } else {
            // Storage is checked once before the loop, so every item is judged against the same
            // snapshot.
            boolean isExternalMediaPresent = StorageUtils.isExternalStorageAvailable();
            boolean isExternalMediaWritable = StorageUtils.isExternalStorageWritable();

    		/*
             * If audio playback service is unavailable only the downloaded flags are checked
    		 * */
            if (this.podcast.audioService == null) {

                int size = this.podcast.playlist.size();

                for (int i = 0; i < size; i++) {

                    // Cancellation is checked before each item, so a cancelled run stops early but
                    // keeps the entries it has already written.
                    if (this.isCancelled()) {
                        break;
                    }

                    AudioItem audioItem = this.podcast.playlist.getItem(i);

                    if (audioItem == null) {
                        continue;
                    }

                    String key = audioItem.getUri();

                    if (this.podcast.audioCacheService.containsKey(key)) {
                        CacheItem cacheItem = this.podcast.audioCacheService.getItem(key);

                        if (cacheItem.isCached()) {
                            // A downloaded item loses the flag when external media is absent or
                            // podcast.cachedFileExists(key) is false.
                            if ((!isExternalMediaPresent) || (!this.podcast.cachedFileExists(key))) {

                                this.podcast.audioCacheService.putBoolean(key, false);
                                result = true;
                            }
                        }
                    }
                }
            } else {
			/*
			 * Playback service is available
			 * */
                boolean current = this.podcast.playlist.matches(this.podcast.audioService.getPlaylist());
                // When the service plays another playlist, current is false and the item compared
                // against is AudioItem.empty(). The current-track branch below then never runs,
                // and every PLAYING or STREAMING entry is reset to STOPPED.
                AudioItem currentItem = current ? this.podcast.audioService.getCurrentItem() : AudioItem.empty();

                int size = this.podcast.playlist.size();

                for (int i = 0; i < size; i++) {

                    if (this.isCancelled()) {
                        break;
                    }

                    AudioItem audioItem = this.podcast.playlist.getItem(i);

                    if (audioItem == null) {
                        continue;
                    }

                    CacheState cacheState = null;
                    boolean equal = audioItem.isSameAs(currentItem);
                    String key = audioItem.getUri();

                    if (this.podcast.audioCacheService.containsKey(key)) {
                        CacheItem cacheItem = this.podcast.audioCacheService.getItem(key);

                        if (cacheItem.isCached()) {
                            if ((!isExternalMediaPresent) || (!this.podcast.cachedFileExists(key))) {
                                this.podcast.audioCacheService.putBoolean(key, false);
                                result = true;
                            }
                        }

                        cacheState = cacheItem.getState();

                        // Queued entries are requested again only while storage is writable, and
                        // asset items get no request. This request does not set result, so on its
                        // own it causes no redraw.
                        if (isExternalMediaWritable && (cacheState == CacheState.QUEUED)) {
                            if (!audioItem.isAsset()) {
                                this.podcast.audioCacheService.requestDownload(audioItem.getUri(), false, false);
                            }
                        } else if ((cacheState == CacheState.PLAYING)
                                || (cacheState == CacheState.STREAMING)) {

                            // Example: the service plays this playlist at track 2 and item 5 is
                            // marked PLAYING. equal is false, so item 5 becomes STOPPED, while
                            // item 2 is rewritten below.
                            if ((!current) || (!equal)) {
                                this.podcast.audioCacheService.putObject(key, CacheState.STOPPED);
                                result = true;
                            }
                        }
                    }

                    // This runs even for items with no cache entry, so the current track gets one
                    // when playing or paused. A stopped service writes nothing, so the earlier
                    // state stays.
                    if (current && equal) {

                        if (this.podcast.audioService.isPlaying()) {
                            if (this.podcast.audioService.isStreaming()) {
                                this.podcast.audioCacheService.putObject(key, CacheState.STREAMING);
                                result = true;
                            } else {
                                this.podcast.audioCacheService.putObject(key, CacheState.PLAYING);
                                result = true;
                            }
                        } else if (this.podcast.audioService.isPaused()) {
				        	/*
				        	 * Player is paused so we set the state
				        	 * accordingly
				        	 */
                            this.podcast.audioCacheService.putObject(key, CacheState.PAUSED);
                            result = true;
                        }
                    }

                }
            }
        }
        return new Boolean(result);
    }

    @Override
    protected final void onCancelled() {
    }

    /**
     * Ensures that list adapter is being notified about data set changed event
     */
    @Override
    protected final void onPostExecute(Object result) {
        // Every path in doInBackground returns a Boolean, so this cast holds.
        Boolean resultBoolean = (Boolean) result;

        // Skipped when the task was cancelled or nothing changed, so the list is not redrawn for
        // nothing.
        if (!this.isCancelled() && resultBoolean) {
            BaseAdapter adapter = (BaseAdapter) this.podcast.getListAdapter();

            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
