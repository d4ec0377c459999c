/*
 * Checks each playlist item's cache record on a background thread, corrects records that no longer
 * match storage or playback, and asks the list to redraw if anything changed. doInBackground needs
 * both playlist and audioCacheService; without them it reports no change. With an audio service
 * bound, it also re-requests queued downloads and rewrites PLAYING, STREAMING and PAUSED to follow
 * the service's current item. Without an audio service it only clears cached flags for files that
 * are missing. The boolean result goes to onPostExecute, which calls notifyDataSetChanged only
 * when the task was not cancelled and something changed.
 */
package com.stream.murotal.alquran;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheStateUpdateTask extends AsyncTask {
    final Podcast17070 podcast;

    public CacheStateUpdateTask(Podcast17070 podcast17070) {
        this.podcast = podcast17070;
    }

    @Override
    protected final Object doInBackground(Object... params) {
        int size;
        boolean dataChanged = false;
        if (this.podcast.playlist == null || this.podcast.audioCacheService == null) {
            if (this.podcast.playlist != null) {
                AudioCacheService audioCacheService = this.podcast.audioCacheService;
            }
        } else {
            // Storage state is read once before the loop and used for every item.
            boolean storageAvailable = StorageUtils.isExternalStorageAvailable();
            boolean canDownload = StorageUtils.isExternalStorageWritable();
            if (this.podcast.audioService != null) {
                // playlistItem is the service's current item only when the service plays this same
                // playlist; otherwise AudioItem.empty() is used for the comparison.
                boolean isInPlaylist = this.podcast.playlist.matches(this.podcast.audioService.getPlaylist());
                AudioItem playlistItem = isInPlaylist ? this.podcast.audioService.getCurrentItem() : AudioItem.empty();
                size = this.podcast.playlist.size();
                // isCancelled() is checked on every pass, so a cancelled task stops early and
                // leaves the later items unchecked.
                for (int index = 0; index < size && !isCancelled(); index++) {
                    AudioItem item = this.podcast.playlist.getItem(index);
                    if (item != null) {
                        String url = item.getUri();
                        boolean isPlaylistItem = item.isSameAs(playlistItem);
                        if (this.podcast.audioCacheService.containsKey(url)) {
                            CacheItem cacheItem = this.podcast.audioCacheService.getItem(url);
                            if (cacheItem.isCached()) {
                                // An item marked cached is reset to uncached when storage is
                                // unavailable or its file is not found.
                                boolean fileAvailable = storageAvailable && this.podcast.hasCachedFile(url);
                                if (!fileAvailable) {
                                    this.podcast.audioCacheService.putBoolean(url, false);
                                    dataChanged = true;
                                }
                            }
                            CacheState flagState = cacheItem.getState();
                            // A QUEUED item is requested again only when storage is writable and
                            // the item is downloadable and not an asset.
                            if (canDownload && flagState == CacheState.QUEUED) {
                                if (item.isDownloadable() && !item.isAsset()) {
                                    this.podcast.audioCacheService.requestDownload(item.getUri(), false, false);
                                }
                            } else if (flagState == CacheState.PLAYING || flagState == CacheState.STREAMING) {
                                // A PLAYING or STREAMING state left on an item that the service is
                                // not currently playing from this playlist is reset to STOPPED.
                                if (!isInPlaylist || !isPlaylistItem) {
                                    this.podcast.audioCacheService.putObject(url, CacheState.STOPPED);
                                    dataChanged = true;
                                }
                            }
                        }
                        // The service's current item is then set to STREAMING, PLAYING or PAUSED
                        // from the live service state, even if it had no cache record before; when
                        // the service is neither playing nor paused, nothing is written.
                        if (isInPlaylist && isPlaylistItem) {
                            if (this.podcast.audioService.isPlaying()) {
                                if (this.podcast.audioService.isStreaming()) {
                                    this.podcast.audioCacheService.putObject(url, CacheState.STREAMING);
                                    dataChanged = true;
                                } else {
                                    this.podcast.audioCacheService.putObject(url, CacheState.PLAYING);
                                    dataChanged = true;
                                }
                            } else if (this.podcast.audioService.isPaused()) {
                                this.podcast.audioCacheService.putObject(url, CacheState.PAUSED);
                                dataChanged = true;
                            }
                        }
                    }
                }
            } else {
                size = this.podcast.playlist.size();
                for (int index = 0; index < size && !isCancelled(); index++) {
                    AudioItem item = this.podcast.playlist.getItem(index);
                    if (item != null) {
                        String url = item.getUri();
                        if (this.podcast.audioCacheService.containsKey(url)) {
                            if (this.podcast.audioCacheService.getItem(url).isCached()) {
                                boolean fileAvailable = storageAvailable && this.podcast.hasCachedFile(url);
                                if (!fileAvailable) {
                                    this.podcast.audioCacheService.putBoolean(url, false);
                                    dataChanged = true;
                                }
                            }
                        }
                    }
                }
            }
        }
        return new Boolean(dataChanged);
    }

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Object result) {
        Boolean dataChanged = (Boolean) result;
        if (!isCancelled() && dataChanged.booleanValue()) {
            BaseAdapter listAdapter = (BaseAdapter) this.podcast.getListAdapter();
            if (listAdapter != null) {
                listAdapter.notifyDataSetChanged();
            }
        }
    }
}
