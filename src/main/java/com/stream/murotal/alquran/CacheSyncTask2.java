/*
 * Walks every item of Podcast17066's playlist on a background thread, corrects the cache service's
 * record for each one and reports whether anything was written. An item's cached flag is cleared
 * when external storage is unavailable or the podcast does not report the file as downloaded, and
 * queued items get a download request when storage is writable. With the audio service bound,
 * stale playing or streaming states are reset to STOPPED and the service's current item gets its
 * live state. onPostExecute redraws the list only when a change was recorded.
 */
package com.stream.murotal.alquran;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

// Brings the cached items' states in line with the storage and the player's current state
final class CacheSyncTask2
        extends AsyncTask<Object, Integer, Object> {

    final Podcast17066 podcast;

    public CacheSyncTask2 (Podcast17066 podcast17066) {
        this.podcast = podcast17066;
    }

    @Override
    protected Object doInBackground(Object ... arrobject) {
        // bl records whether any cache entry was written; it becomes the task's result.
        boolean bl;
        if (this.podcast.playlist != null && this.podcast.audioCacheService != null) {
            String string;
            // Storage state is read once per run, so a change during the loop is seen only by the
            // next sync.
            boolean bl5 = StorageUtils.isExternalStorageAvailable();
            boolean bl6 = StorageUtils.isExternalStorageWritable();
            if (this.podcast.audioService != null) {
                AudioService audioService = this.podcast.audioService;
                Playlist playlist = audioService.getPlaylist();
                boolean bl7 = this.podcast.playlist.matches(playlist);
                // The service's current item counts only when the playlists match; otherwise bl7
                // is false and no item is treated as current.
                AudioItem audioItem = bl7 ? this.podcast.audioService.getCurrentItem() : AudioItem.empty();
                int n = this.podcast.playlist.size();
                bl = false;
                // isCancelled is checked before each item, so cancel() stops the walk between
                // items and earlier writes stay.
                for (int i = 0; i < n && !this.isCancelled(); ++i) {
                    AudioItem audioItem2 = this.podcast.playlist.getItem(i);
                    // Null entries are skipped.
                    if (audioItem2 == null) continue;
                    String string2 = audioItem2.getUri();
                    boolean bl8 = audioItem2.isSameAs(audioItem);
                    if (this.podcast.audioCacheService.containsKey(string2)) {
                        CacheItem cacheItem = this.podcast.audioCacheService.getItem(string2);
                        // Example: a cached item whose isDownloaded is false, or any cached item
                        // while external storage is unavailable, has its cached flag written
                        // false.
                        if (cacheItem.isCached() && !(bl5 && this.podcast.isDownloaded(string2))) {
                            this.podcast.audioCacheService.putBoolean(string2, false);
                            bl = true;
                        }
                        CacheState cacheState = cacheItem.getState();
                        // A queued item is only requested when storage is writable, the item is
                        // downloadable and not yet cached; no change is recorded for it.
                        if (bl6 && cacheState == CacheState.QUEUED) {
                            if (audioItem2.isDownloadable() && !this.podcast.audioCacheService.isCached(string2)) {
                                this.podcast.audioCacheService.requestDownload(audioItem2.getUri(), false, false);
                            }
                        } else if ((cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING) && (!bl7 || !bl8)) {
                            // Reached for PLAYING or STREAMING items that are not the service's
                            // current item in a matching playlist; the current one is rewritten
                            // below.
                            this.podcast.audioCacheService.putObject(string2, CacheState.STOPPED);
                            bl = true;
                        }
                    }
                    // Only the service's current item goes on: streaming is checked before
                    // playing, then paused, and a stopped player writes nothing.
                    if (!bl7 || !bl8) continue;
                    if (this.podcast.audioService.isPlaying()) {
                        if (this.podcast.audioService.isStreaming()) {
                            this.podcast.audioCacheService.putObject(string2, CacheState.STREAMING);
                            bl = true;
                            continue;
                        }
                        this.podcast.audioCacheService.putObject(string2, CacheState.PLAYING);
                        bl = true;
                        continue;
                    }
                    if (!this.podcast.audioService.isPaused()) continue;
                    this.podcast.audioCacheService.putObject(string2, CacheState.PAUSED);
                    bl = true;
                }
            } else {
                // Without an audio service only cached flags are checked; stored playback states
                // stay as they are.
                int n = this.podcast.playlist.size();
                bl = false;
                for (int i = 0; i < n && !this.isCancelled(); ++i) {
                    AudioItem audioItem = this.podcast.playlist.getItem(i);
                    if (audioItem == null || !this.podcast.audioCacheService.containsKey(string = audioItem.getUri())) continue;
                    CacheItem cacheItem = this.podcast.audioCacheService.getItem(string);
                    if (!cacheItem.isCached() || bl5 && this.podcast.isDownloaded(string)) continue;
                    this.podcast.audioCacheService.putBoolean(string, false);
                    bl = true;
                }
            }
        } else {
            bl = false;
        }
        // Boxed to Boolean here and unboxed again in onPostExecute.
        return bl;
    }

    protected void onCancelled() {
    }

    @Override
    protected void onPostExecute(Object object) {
        // The cast holds because doInBackground always returns a boolean.
        Boolean bl = (Boolean)object;
        boolean bl2 = this.isCancelled();
        // A cancelled task skips the redraw even when entries changed.
        if (!bl2 && bl.booleanValue()) {
            BaseAdapter baseAdapter = (BaseAdapter)this.podcast.getListAdapter();
            if (baseAdapter != null) {
                baseAdapter.notifyDataSetChanged();
            }
        }
    }
}
