/*
 * Background pass over the podcast list screen's playlist that brings the cache service's per-URL
 * records in line with storage and with the player service. doInBackground walks the items in
 * order. It clears cached flags whose file is not found, starts downloads for queued items and
 * rewrites playing, streaming and paused states. It returns whether any record was written.
 * onPostExecute then redraws the list only when something changed and the task was not cancelled.
 * The callers shown store the instance in the screen's cacheLoadTask before executing it.
 */
package com.stream.murotal.alquran;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask2 extends AsyncTask<Object, Object, Object> {

    final Podcast17065 podcast;

    public CacheRefreshTask2(Podcast17065 activity) {
        podcast = activity;
    }

    @Override
    protected final void onCancelled() {
        // Empty
    }

    @Override
    protected final Object doInBackground(Object... params) {
        // Set by every write to the cache so the UI thread knows whether to redraw. It stays false
        // when the playlist or the cache is missing.
        boolean updated = false;
        if (podcast.playlist != null && podcast.audioCache != null) {
            // Both storage checks are read once, before the loop, so every item is judged against
            // the same result.
            boolean mounted = StorageUtils.isExternalStorageAvailable();
            boolean wifiEnabled = StorageUtils.isExternalStorageWritable();

            if (podcast.audioService != null) {
                Playlist servicePlaylist = podcast.audioService.getPlaylist();
                boolean isMatchingPlaylist = podcast.playlist.matches(servicePlaylist);
                AudioItem currentItem;
                // When the player holds a different playlist, the current item is
                // AudioItem.empty(), so each isSameAs test compares against that empty item rather
                // than the player's track.
                if (isMatchingPlaylist) {
                    currentItem = podcast.audioService.getCurrentItem();
                } else {
                    currentItem = AudioItem.empty();
                }

                int size = podcast.playlist.size();
                for (int i = 0; i < size; i++) {
                    // Cancellation is checked once per item, so a cancelled pass stops mid-list.
                    // Records written before that point stay written.
                    if (isCancelled()) {
                        break;
                    }
                    AudioItem item = podcast.playlist.getItem(i);
                    if (item != null) {
                        String url = item.getUri();
                        boolean isMatch = item.isSameAs(currentItem);
                        if (podcast.audioCache.containsKey(url)) {
                            CacheItem cacheItem = podcast.audioCache.getItem(url);
                            if (cacheItem.isCached()) {
                                boolean cleared = false;
                                // A cached flag is kept only if storage is mounted and the file is
                                // found; otherwise it is set back to false. For example, with
                                // storage unmounted every cached item in the list is reset.
                                if (mounted && podcast.isFileCached(url)) {
                                    cleared = true;
                                }
                                if (!cleared) {
                                    podcast.audioCache.putBoolean(url, false);
                                    updated = true;
                                }
                            }

                            CacheState status = cacheItem.getState();
                            // A queued item starts a download only when the second storage check
                            // passes, the item is downloadable and its URI is not already cached.
                            if (wifiEnabled && status == CacheState.QUEUED) {
                                if (item.isDownloadable() && !podcast.audioCache.isCached(item.getUri())) {
                                    podcast.audioCache.requestDownload(item.getUri(), false, false);
                                }
                            } else if (status == CacheState.PLAYING
                                    || status == CacheState.STREAMING) {
                                // A playing or streaming record on an item the player is not on is
                                // reset to STOPPED.
                                if (!isMatchingPlaylist || !isMatch) {
                                    podcast.audioCache.putObject(url, CacheState.STOPPED);
                                    updated = true;
                                }
                            }
                        }

                        // The item the player is on gets its live state whether or not the cache
                        // already had its URL: STREAMING or PLAYING while playing, PAUSED while
                        // paused, and nothing otherwise.
                        if (isMatchingPlaylist && isMatch) {
                            if (podcast.audioService.isPlaying()) {
                                if (podcast.audioService.isStreaming()) {
                                    podcast.audioCache.putObject(url, CacheState.STREAMING);
                                    updated = true;
                                } else {
                                    podcast.audioCache.putObject(url, CacheState.PLAYING);
                                    updated = true;
                                }
                            } else if (podcast.audioService.isPaused()) {
                                podcast.audioCache.putObject(url, CacheState.PAUSED);
                                updated = true;
                            }
                        }
                    }
                }
            } else {
                // With no player bound, only the stored-file check runs; play states are left
                // untouched.
                int size = podcast.playlist.size();
                for (int i = 0; i < size; i++) {
                    if (isCancelled()) {
                        break;
                    }
                    AudioItem item = podcast.playlist.getItem(i);
                    if (item != null) {
                        String url = item.getUri();
                        if (podcast.audioCache.containsKey(url)) {
                            CacheItem cacheItem = podcast.audioCache.getItem(url);
                            if (cacheItem.isCached()) {
                                boolean cleared = false;
                                if (mounted && podcast.isFileCached(url)) {
                                    cleared = true;
                                }
                                if (!cleared) {
                                    podcast.audioCache.putBoolean(url, false);
                                    updated = true;
                                }
                            }
                        }
                    }
                }
            }
        }
        return Boolean.valueOf(updated);
    }

    @Override
    protected final void onPostExecute(Object updated) {
        // doInBackground always returns a Boolean, so this cast holds.
        boolean refreshed = ((Boolean) updated).booleanValue();
        // A cancelled task leaves the list as drawn even if it wrote records.
        if (!isCancelled() && refreshed) {
            BaseAdapter adapter = (BaseAdapter) podcast.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
