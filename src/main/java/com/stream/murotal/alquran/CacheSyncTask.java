/*
 * Reconciles the cached state of each item in a Podcast17058 playlist with the files on storage
 * and with what the audio service is doing, off the UI thread. doInBackground returns a Boolean
 * change flag, and onPostExecute reads it on the UI thread and calls notifyDataSetChanged only
 * when something was written. With no playlist or no cache service it does nothing and returns
 * false.
 */
package com.stream.murotal.alquran;

import android.os.AsyncTask;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

final class CacheSyncTask extends AsyncTask {
    final Podcast17058 podcast;

    public CacheSyncTask(Podcast17058 p) {
        podcast = p;
    }

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final Object doInBackground(Object[] parameters) {
        // Set on any write to the cache, so a playing or paused current item makes every pass
        // report a change.
        boolean cacheChanged = false;

        if (podcast.playlist == null || podcast.audioCacheService == null) {
            return new Boolean(cacheChanged);
        }

        // cacheReady reports whether external storage is available, and networkReady whether it is
        // writable.
        boolean cacheReady = StorageUtils.isExternalStorageAvailable();
        boolean networkReady = StorageUtils.isExternalStorageWritable();

        if (podcast.audioService != null) {
            boolean playlistSame = podcast.playlist.matches(podcast.audioService.getPlaylist());
            // itemIsCurrent is only read together with playlistSame, so its value for the empty
            // item never affects the state writes.
            AudioItem currentItem = playlistSame ?
                   podcast.audioService.getCurrentItem() : AudioItem.empty();

            int size = podcast.playlist.size();
            for (int i = 0; i < size; i++) {
                if (isCancelled()) {
                    break;
                }

                AudioItem item = podcast.playlist.getItem(i);
                if (item == null)
                    continue;

                String uri = item.getUri();
                boolean itemIsCurrent = item.isSameAs(currentItem);

                if (podcast.audioCacheService.containsKey(uri)) {
                    CacheItem info = podcast.audioCacheService.getItem(uri);
                    // A cached entry gets false stored under its uri when its file is not found,
                    // or when storage is unavailable.
                    if (info.isCached()) {
                        boolean isNew = false;
                        if (cacheReady) {
                            isNew = podcast.isDownloadedFile(uri);
                        }
                        if (!isNew) {
                            podcast.audioCacheService.putBoolean(uri, false);
                            cacheChanged = true;
                        }
                    }

                    CacheState state = info.getState();
                    // A QUEUED entry is only acted on while storage is writable: a downloadable
                    // item not yet cached gets a download request. Otherwise, a PLAYING or
                    // STREAMING entry that is not the service's current item of this playlist is
                    // set to STOPPED. Example: a track left PLAYING after the service switched to
                    // another playlist becomes STOPPED.
                    if (!networkReady || state != CacheState.QUEUED) {
                        if (state == CacheState.PLAYING || 
                            state == CacheState.STREAMING) {
                            if (!playlistSame || !itemIsCurrent) {
                                podcast.audioCacheService.putObject(uri, CacheState.STOPPED);
                                cacheChanged = true;
                            }
                        }
                    } else if (item.isDownloadable()) {
                        if (!podcast.audioCacheService.isCached(uri)) {
                            podcast.audioCacheService
                                .requestDownload(item.getUri(), false, false);
                        }
                    }
                }

                // The current item's state is then overwritten from the live player: STREAMING or
                // PLAYING while playing, PAUSED while paused, nothing otherwise.
                if (playlistSame && itemIsCurrent) {
                    if (podcast.audioService.isPlaying()) {
                        if (podcast.audioService.isStreaming()) {
                            podcast.audioCacheService.putObject(uri, CacheState.STREAMING);
                            cacheChanged = true;
                        } else {
                            podcast.audioCacheService.putObject(uri, CacheState.PLAYING);
                            cacheChanged = true;
                        }
                    } else if (podcast.audioService.isPaused()) {
                        podcast.audioCacheService.putObject(uri, CacheState.PAUSED);
                        cacheChanged = true;
                    }
                }
            }

            return new Boolean(cacheChanged);
        }

        // With no audio service bound only the downloaded-file check runs, and play states are
        // left as stored.
        int size = podcast.playlist.size();
        for (int i = 0; i < size; i++) {
            if (isCancelled()) {
                break;
            }

            AudioItem item = podcast.playlist.getItem(i);
            if (item == null)
                continue;

            String uri = item.getUri();
            if (podcast.audioCacheService.containsKey(uri)) {
                CacheItem info = podcast.audioCacheService.getItem(uri);
                if (info.isCached()) {
                    boolean isNew = false;
                    if (cacheReady) {
                        isNew = podcast.isDownloadedFile(uri);
                    }
                    if (!isNew) {
                        podcast.audioCacheService.putBoolean(uri, false);
                        cacheChanged = true;
                    }
                }
            }
        }

        return new Boolean(cacheChanged);
    }

    @Override
    protected final void onPostExecute(Object result) {
        Boolean changed = (Boolean)result;

        // A cancelled task leaves the list untouched even if it wrote changes.
        if (!isCancelled() && changed.booleanValue()) {
            ListAdapter listAdapter = podcast.getListAdapter();
            BaseAdapter baseAdapter = (BaseAdapter)listAdapter;
            if (baseAdapter != null) {
                baseAdapter.notifyDataSetChanged();
            }
        }
    }
}
