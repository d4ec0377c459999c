/*
 * Runs in the background and brings each playlist item's cache entry in line with storage
 * availability and the audio service's current playback. It returns a Boolean telling whether any
 * entry was written. onPostExecute then redraws the list adapter only when something changed and
 * the task was not cancelled. There are two passes: a full one when an audio service is bound, and
 * a flag-clearing pass when it is not.
 */
package com.stream.murotal.alquran;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask
extends AsyncTask {
    final Podcast17060 podcast;

    public CacheRefreshTask(Podcast17060 podcast) {
        super();
        this.podcast = podcast;
    }

    protected final Object doInBackground(Object[] params) {
        boolean changed = false;
        // Without a playlist or a cache service there is nothing to reconcile, so the task reports
        // no change.
        if (this.podcast.playlist == null || this.podcast.audioCacheService == null) {
            if (this.podcast.playlist != null) {
                AudioCacheService service = this.podcast.audioCacheService;
            }
            return new Boolean(false);
        }
        // Both storage checks are read once, up front, and reused for every item.
        boolean cacheEnabled = StorageUtils.isExternalStorageAvailable();
        boolean queueEnabled = StorageUtils.isExternalStorageWritable();
        if (this.podcast.audioService != null) {
            boolean playlistMatches = this.podcast.playlist.matches(this.podcast.audioService.getPlaylist());
            // When the service is playing another playlist, items are compared against
            // AudioItem.empty() instead of the service's current item.
            AudioItem playlistItem = playlistMatches ? this.podcast.audioService.getCurrentItem() : AudioItem.empty();
            int trackCount = this.podcast.playlist.size();
            int index = 0;
            // Checks for cancellation before each item, so a cancelled task stops partway through
            // the list.
            while (index < trackCount && !this.isCancelled()) {
                AudioItem item = this.podcast.playlist.getItem(index);
                if (item != null) {
                    String url = item.getUri();
                    boolean currentItem = item.isSameAs(playlistItem);
                    if (this.podcast.audioCacheService.containsKey(url)) {
                        boolean pref;
                        CacheItem cacheItem = this.podcast.audioCacheService.getItem(url);
                        // A cached entry has its boolean flag cleared unless external storage is
                        // available and isNewHtml holds for its URL.
                        if (cacheItem.isCached() && !(cacheEnabled && this.podcast.isNewHtml(url))) {
                            pref = false;
                            this.podcast.audioCacheService.putBoolean(url, pref);
                            changed = true;
                        }
                        // The state is read before this item's playback state is written further
                        // down, so these branches see the previous stored state.
                        CacheState cacheState = cacheItem.getState();
                        // Queued items are requested again only when storage is writable, the item
                        // is downloadable and it is not cached yet.
                        if (queueEnabled && cacheState == CacheState.QUEUED) {
                            if (item.isDownloadable() && !this.podcast.audioCacheService.isCached(url)) {
                                this.podcast.audioCacheService.requestDownload(item.getUri(), false, false);
                            }
                        } else if (cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING) {
                            // A PLAYING or STREAMING mark left on an item that is not the
                            // service's current one becomes STOPPED.
                            if (!playlistMatches || !currentItem) {
                                this.podcast.audioCacheService.putObject(url, CacheState.STOPPED);
                                changed = true;
                            }
                        }
                    }
                    // The service's current item gets its live state: STREAMING or PLAYING while
                    // playing, PAUSED while paused, and nothing otherwise.
                    if (playlistMatches && currentItem) {
                        if (this.podcast.audioService.isPlaying()) {
                            if (this.podcast.audioService.isStreaming()) {
                                this.podcast.audioCacheService.putObject(url, CacheState.STREAMING);
                                changed = true;
                            } else {
                                this.podcast.audioCacheService.putObject(url, CacheState.PLAYING);
                                changed = true;
                            }
                        } else if (this.podcast.audioService.isPaused()) {
                            this.podcast.audioCacheService.putObject(url, CacheState.PAUSED);
                            changed = true;
                        }
                    }
                }
                ++index;
            }
            return new Boolean(changed);
        }
        // No audio service is bound, so only the flag-clearing rule from the first pass is
        // applied.
        int trackCount = this.podcast.playlist.size();
        for (int index = 0; index < trackCount && !this.isCancelled(); ++index) {
            AudioItem item = this.podcast.playlist.getItem(index);
            if (item == null) continue;
            String url = item.getUri();
            if (!this.podcast.audioCacheService.containsKey(url) || !this.podcast.audioCacheService.getItem(url).isCached() || cacheEnabled && this.podcast.isNewHtml(url)) continue;
            this.podcast.audioCacheService.putBoolean(url, false);
            changed = true;
        }
        return new Boolean(changed);
    }

    protected final void onCancelled() {
    }

    protected final void onPostExecute(Object result) {
        Boolean changed = (Boolean)result;
        // When the task is cancelled, the adapter is not redrawn even though entries may already
        // have been written.
        if (!this.isCancelled() && changed != false) {
            BaseAdapter adapter = (BaseAdapter)((Object)this.podcast.getListAdapter());
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
