/*
 * Reconciles each playlist entry's cache record with storage and the player. Cached flags are
 * cleared when the file is missing or storage is unavailable, and queued remote entries are sent
 * for download. Stale PLAYING or STREAMING states become STOPPED, and the player's current item
 * gets its live state. doInBackground returns whether anything changed, and onPostExecute
 * refreshes the list only then.
 */
package com.stream.murotal.alquran;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * An asynchronous task that syncs the cache states of the playlist's items with the player
 * and the storage.
 */
final class PodcastCacheTask extends AsyncTask {
    private final Podcast17074 podcast;

    public PodcastCacheTask(Podcast17074 podcast) {
        this.podcast = podcast;
    }

	@Override
	protected final Object doInBackground(Object... noArgs) {
        // Without a playlist or a cache service there is nothing to reconcile, and false leaves
        // the list untouched.
        if (podcast.playlist == null || podcast.audioCacheService == null) {
            return new Boolean(false);
        }

        boolean updated = false;
        // Storage state is read once, so every entry in this pass is judged against the same
        // snapshot.
        boolean externalStorageAvailable = StorageUtils.isExternalStorageAvailable();
        boolean externalStorageWriteable = StorageUtils.isExternalStorageWritable();

        // With the player bound, play states are reconciled as well; without it, only the cached
        // flags are checked.
        if (podcast.audioService != null) {
            boolean playlistEquals =
                    podcast.playlist.matches(podcast.audioService.getPlaylist());
            // When the player runs another playlist, playlistEquals is false and currentItem is
            // AudioItem.empty(), so the live-state block at the end of the loop is skipped.
            AudioItem currentItem =
                    playlistEquals ? podcast.audioService.getCurrentItem() : AudioItem.empty();
            for (int i = 0, size = podcast.playlist.size(); i < size; i++) {
                // Cancellation is checked per entry, so a cancelled pass stops between entries and
                // still returns the changes made so far.
                if (isCancelled()) {
                    break;
                }
                AudioItem item = podcast.playlist.getItem(i);
                if (item != null) {
                    String currentItemKey = item.getUri();
                    boolean currentItemEquals = item.isSameAs(currentItem);
                    if (podcast.audioCacheService.containsKey(currentItemKey)) {
                        CacheItem cacheItem =
                                podcast.audioCacheService.getItem(currentItemKey);
                        // A cached entry is marked not cached when external storage is unavailable
                        // or isDownloaded reports no file. For example, with storage unavailable,
                        // every cached entry flips to false in one pass.
                        if (cacheItem.isCached()) {
                            if (!externalStorageAvailable
                                    || !podcast.isDownloaded(currentItemKey)) {
                                podcast.audioCacheService.putBoolean(currentItemKey, false);
                                updated = true;
                            }
                        }

                        CacheState cacheState = cacheItem.getState();
                        // Downloads are requested only when storage is writable and the entry is
                        // remote and not an asset. Queued entries that fail these checks stay
                        // queued.
                        if (externalStorageWriteable && cacheState == CacheState.QUEUED) {
                            // Storage is writable and the track is queued for download
                            if (item.isRemote() && !item.isAsset()) {
                                podcast.audioCacheService.requestDownload(item.getUri(), false, false);
                            }
                        } else if (cacheState == CacheState.PLAYING
                                || cacheState == CacheState.STREAMING) {
                            // A PLAYING or STREAMING record is stale unless it belongs to the
                            // player's current item in the same playlist. Example: after the
                            // player moves from entry 2 to entry 3, entry 2 becomes STOPPED here
                            // and entry 3 is set below.
                            if (!playlistEquals || !currentItemEquals) {
                                // Update cache status
                                podcast.audioCacheService.putObject(currentItemKey, CacheState.STOPPED);
                                updated = true;
                            }
                        }
                    }

                    // This sits outside the containsKey check, so the current item gets a state
                    // even without an earlier record. It runs after the stale check, so the live
                    // state is written last; a player neither playing nor paused writes nothing.
                    if (playlistEquals && currentItemEquals) {
                        if (podcast.audioService.isPlaying()) {
                            if (podcast.audioService.isStreaming()) {
                                podcast.audioCacheService.putObject(currentItemKey, CacheState.STREAMING);
                                updated = true;
                            } else {
                                podcast.audioCacheService.putObject(currentItemKey, CacheState.PLAYING);
                                updated = true;
                            }
                        } else if (podcast.audioService.isPaused()) {
                            podcast.audioCacheService.putObject(currentItemKey, CacheState.PAUSED);
                            updated = true;
                        }
                    }
                }
            }
        } else {
            // The same cached-flag check as above, without any play-state reconciliation.
            for (int i = 0, size = podcast.playlist.size(); i < size; i++) {
                if (isCancelled()) {
                    break;
                }
                AudioItem item = podcast.playlist.getItem(i);
                if (item != null) {
                    String currentItemKey = item.getUri();
                    if (podcast.audioCacheService.containsKey(currentItemKey)) {
                        CacheItem cacheItem =
                                podcast.audioCacheService.getItem(currentItemKey);
                        if (cacheItem.isCached()) {
                            if (!externalStorageAvailable
                                    || !podcast.isDownloaded(currentItemKey)) {
                                // Mark the entry as not cached when its file is not available
                                podcast.audioCacheService.putBoolean(currentItemKey, false);
                                updated = true;
                            }
                        }
                    }
                }
            }
        }

		// Boxed so the result can pass through the untyped AsyncTask result to onPostExecute.
		return new Boolean(updated);
	}

	@Override
	protected final void onPostExecute(Object obj) {
        boolean updated = ((Boolean)obj).booleanValue();
        // A cancelled task, or one that changed no record, leaves the adapter untouched.
        if (!isCancelled() && updated) {
            // Notify on status changes that the list dataset has changed
            BaseAdapter adapter = (BaseAdapter) podcast.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
	}

    @Override
    protected final void onCancelled() {
    }

}
