/*
 * Brings the cache service's stored flags and states for Podcast17075's playlist in line with
 * storage and playback, working on a background thread, then refreshes the list if anything
 * changed. doInBackground walks the playlist once, reading playlist, audioService and
 * audioCacheService from the shared podcast object. It clears cached flags, re-requests queued
 * downloads, stops stale live states and marks the item the audio service is on. It returns
 * whether any entry was written, and onPostExecute uses that to decide on notifyDataSetChanged.
 */
package com.stream.murotal.alquran;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask5 extends AsyncTask {
    final Podcast17075 podcast;

    public CacheRefreshTask5(Podcast17075 podcast17075) {
        this.podcast = podcast17075;
    }

    @Override
    protected final Object doInBackground(Object... objArr) {
        boolean z;
        // The scan needs both the playlist and the cache service; if either is null the task
        // reports no change and writes nothing.
        if (this.podcast.playlist == null || this.podcast.audioCacheService == null) {
            if (this.podcast.playlist != null) {
                AudioCacheService audioCacheService = this.podcast.audioCacheService;
            }
            z = false;
        } else {
            // Storage is checked once before the loop: being available decides whether a cached
            // flag may stay, and being writable decides whether queued downloads are requested
            // again.
            boolean isCacheEnabled = StorageUtils.isExternalStorageAvailable();
            boolean isQueueEnabled = StorageUtils.isExternalStorageWritable();
            // With an audio service bound, playback states are reconciled as well; without one,
            // the else branch only checks cached flags.
            if (this.podcast.audioService != null) {
                // isCurrent2 is true when the service holds a matching playlist; only then is its
                // current item used, otherwise AudioItem.empty() takes its place for the isSameAs
                // checks.
                boolean isCurrent2 = this.podcast.playlist.matches(this.podcast.audioService.getPlaylist());
                AudioItem current = isCurrent2 ? this.podcast.audioService.getCurrentItem() : AudioItem.empty();
                int size = this.podcast.playlist.size();
                z = false;
                // isCancelled is checked on every pass, so a cancelled task stops scanning early;
                // z becomes true on the first write and stays true.
                for (int i = 0; i < size && !isCancelled(); i++) {
                    AudioItem item2 = this.podcast.playlist.getItem(i);
                    if (item2 != null) {
                        String key = item2.getUri();
                        boolean isCurrent = item2.isSameAs(current);
                        // Only keys the cache service already holds get their stored entry
                        // checked; an item not yet stored can still be marked by the playback
                        // block below.
                        if (this.podcast.audioCacheService.containsKey(key)) {
                            CacheItem item3 = this.podcast.audioCacheService.getItem(key);
                            // A stale entry is reset to false unless caching is enabled and
                            // isDownloaded accepts the key.
                            if (item3.isCached() && !(isCacheEnabled && this.podcast.isDownloaded(key))) {
                                this.podcast.audioCacheService.putBoolean(key, false);
                                z = true;
                            }
                            // Example: with writable storage and a QUEUED entry, a downloadable
                            // item that isCached reports false gets requestDownload again; a
                            // PLAYING or STREAMING entry is set to STOPPED when the service is on
                            // another playlist or another item.
                            CacheState state = item3.getState();
                            if (isQueueEnabled && state == CacheState.QUEUED) {
                                if (item2.isDownloadable() && !this.podcast.audioCacheService.isCached(key)) {
                                    this.podcast.audioCacheService.requestDownload(item2.getUri(), false, false);
                                }
                            } else if ((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!isCurrent2 || !isCurrent)) {
                                this.podcast.audioCacheService.putObject(key, CacheState.STOPPED);
                                z = true;
                            }
                        }
                        // Only the item the service is on gets a live state: STREAMING or PLAYING
                        // when playing, PAUSED when paused, and no write when the service is
                        // stopped.
                        if (isCurrent2 && isCurrent) {
                            if (this.podcast.audioService.isPlaying()) {
                                if (this.podcast.audioService.isStreaming()) {
                                    this.podcast.audioCacheService.putObject(key, CacheState.STREAMING);
                                    z = true;
                                } else {
                                    this.podcast.audioCacheService.putObject(key, CacheState.PLAYING);
                                    z = true;
                                }
                            } else if (this.podcast.audioService.isPaused()) {
                                this.podcast.audioCacheService.putObject(key, CacheState.PAUSED);
                                z = true;
                            }
                        }
                    }
                }
            } else {
                // Without an audio service, the cached-flag rule from the branch above is applied
                // on its own.
                int size = this.podcast.playlist.size();
                z = false;
                for (int i3 = 0; i3 < size && !isCancelled(); i3++) {
                    AudioItem item = this.podcast.playlist.getItem(i3);
                    if (item != null) {
                        String key2 = item.getUri();
                        if (this.podcast.audioCacheService.containsKey(key2) && this.podcast.audioCacheService.getItem(key2).isCached()
                                && !(isCacheEnabled && this.podcast.isDownloaded(key2))) {
                            this.podcast.audioCacheService.putBoolean(key2, false);
                            z = true;
                        }
                    }
                }
            }
        }
        return new Boolean(z);
    }

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Object obj) {
        Boolean bool = (Boolean) obj;
        // A cancelled task or a scan with no writes leaves the list untouched.
        if (!isCancelled() && bool.booleanValue()) {
            BaseAdapter baseAdapter = (BaseAdapter) this.podcast.getListAdapter();
            if (baseAdapter != null) {
                baseAdapter.notifyDataSetChanged();
            }
        }
    }
}
