/*
 * Background pass that brings the per-URL cache records for Podcast17068's playlist in line with
 * the files on storage and with the player. doInBackground walks every playlist item. It clears
 * the cached flag of entries whose file check fails, re-requests queued downloads when storage is
 * writable, resets stale PLAYING or STREAMING states to STOPPED, and writes the live state of the
 * item the player holds. It returns true if any record was written. onPostExecute then redraws the
 * list adapter unless the task was cancelled. Without an audio service only the cached-flag check
 * runs.
 */
package com.stream.murotal.alquran;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask3 extends AsyncTask {
    final Podcast17068 podcast;

    public CacheRefreshTask3(Podcast17068 paramPodcast17068) {
        this.podcast = paramPodcast17068;
    }

    /**
     * Nothing is undone on cancel, so records already written stay. AsyncTask calls onCancelled in
     * place of onPostExecute for a cancelled task.
     */
    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final Object doInBackground(Object[] paramArrayOfObject) {
        boolean pCondition = false;
        // Both the playlist and the cache service are required; if either is null the task returns
        // false without touching any record.
        if ((this.podcast.playlist != null) && (this.podcast.audioCacheService != null)) {
            // When storage is unavailable, every cached entry is treated as missing. Writability
            // decides whether queued downloads are re-requested.
            boolean pfcCondition = StorageUtils.isExternalStorageAvailable();
            boolean pqCondition = StorageUtils.isExternalStorageWritable();
            Object localAudioItem;
            int j;

            if (this.podcast.audioService != null) {
                // plsCondition is true when the player runs this same playlist. Otherwise items
                // are compared against AudioItem.empty() instead of the player's current item.
                boolean plsCondition = this.podcast.playlist.matches(this.podcast.audioService.getPlaylist());
                if (plsCondition)
                    localAudioItem = this.podcast.audioService.getCurrentItem();
                else {
                    localAudioItem = AudioItem.empty();
                }
                // i records whether any cache record was written and becomes the Boolean result.
                int i = 0;
                int k = this.podcast.playlist.size();
                // isCancelled is checked before each item, so a cancel stops the pass between
                // items.
                for (j = 0; (j < k) && (!isCancelled()); ++j) {
                    AudioItem la = this.podcast.playlist.getItem(j);
                    // Null playlist slots are skipped.
                    if (la == null)
                        continue;
                    String paramObject2 = la.getUri();
                    boolean laCondition1 = la.isSameAs((AudioItem) localAudioItem);
                    if (this.podcast.audioCacheService.containsKey(paramObject2)) {
                        CacheItem cacheItem = this.podcast.audioCacheService.getItem(paramObject2);
                        // A downloaded entry gets false stored unless the file check is on and
                        // isFileCached returns true for its URL.
                        if (cacheItem.isCached())
                            if ((!pfcCondition) || (!this.podcast.isFileCached(paramObject2))) {
                                i = 1;
                                this.podcast.audioCacheService.putBoolean(paramObject2, false);
                            }
                        // A queued item is re-requested only if it is still downloadable and not
                        // yet cached. The request does not set the changed flag.
                        CacheState cs = cacheItem.getState();
                        if ((pqCondition) && (cs == CacheState.QUEUED)) {
                            if ((la.isDownloadable()) && (!this.podcast.audioCacheService.isCached(la.getUri())))
                                this.podcast.audioCacheService.requestDownload(la.getUri(), false, false);
                        } else if (((cs == CacheState.PLAYING) || (cs == CacheState.STREAMING)) &&
                                ((!plsCondition) || (!laCondition1))) {
                            // An item still marked PLAYING or STREAMING that is not the player's
                            // current item, or belongs to a playlist the player is not running, is
                            // reset to STOPPED.
                            i = 1;
                            this.podcast.audioCacheService.putObject(paramObject2, CacheState.STOPPED);
                        }
                    }
                    // The player's current item gets its live state written on every pass, even if
                    // unchanged, so the result is true whenever the player is playing or paused on
                    // this playlist.
                    if ((plsCondition) && (laCondition1))
                        if (this.podcast.audioService.isPlaying()) {
                            if (this.podcast.audioService.isStreaming()) {
                                i = 1;
                                this.podcast.audioCacheService.putObject(paramObject2, CacheState.STREAMING);
                            } else {
                                i = 1;
                                this.podcast.audioCacheService.putObject(paramObject2, CacheState.PLAYING);
                            }
                        } else if (this.podcast.audioService.isPaused()) {
                            i = 1;
                            this.podcast.audioCacheService.putObject(paramObject2, CacheState.PAUSED);
                        }
                }
                if (i != 0)
                    pCondition = true;
                // Only the boolean value is read later, in onPostExecute.
                return new Boolean(pCondition);
            }
            // No player bound: a cached entry is marked not cached when storage is unavailable or
            // isFileCached returns false for its URL.
            int i = 0;
            int k = this.podcast.playlist.size();
            for (j = 0; (j < k) && (!isCancelled()); ++j) {
                localAudioItem = this.podcast.playlist.getItem(j);
                if (localAudioItem == null)
                    continue;
                String paramObject2 = ((AudioItem) localAudioItem).getUri();
                if ((!this.podcast.audioCacheService.containsKey(paramObject2)) ||
                        (!this.podcast.audioCacheService.getItem(paramObject2).isCached()) ||
                        ((pfcCondition) && (this.podcast.isFileCached(paramObject2)))) continue;
                i = 1;
                this.podcast.audioCacheService.putBoolean(paramObject2, false);
            }
            pCondition = i != 0;
            return new Boolean(pCondition);
        }
        AudioCacheService audioCacheService = null;
        if (this.podcast.playlist != null)
            audioCacheService = this.podcast.audioCacheService;
        // Reached when the playlist or the cache service is null.
        return new Boolean(false);
    }

    @Override
    protected final void onPostExecute(Object paramObject) {
        Boolean localBoolean = (Boolean) paramObject;
        // A false result means no record changed, so the list is not redrawn.
        if ((!isCancelled()) && (localBoolean.booleanValue())) {
            BaseAdapter localBaseAdapter = (BaseAdapter) podcast.getListAdapter();
            if (localBaseAdapter != null) {
                localBaseAdapter.notifyDataSetChanged();
            }
        }
    }
}
