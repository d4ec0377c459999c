/*
 * Reconciles the cache entry of each item in a Podcast17063 playlist on a background thread, and
 * asks the list adapter to redraw only if an entry was changed. Cached flags whose files cannot be
 * confirmed are cleared. With a player bound, three more steps run. Queued downloads are requested
 * again on writable storage. Stale play labels become STOPPED. The player's current track receives
 * its live state. If the playlist or the cache service is missing, the task returns false without
 * touching anything.
 */
package com.stream.murotal.alquran;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class PlaylistCacheTask extends
        AsyncTask<Object, Object, Object> {

    final Podcast17063 podcast;

    public PlaylistCacheTask(final Podcast17063 podcast) {
        this.podcast = podcast;
    }

    @Override
    protected final Object doInBackground(final Object... params) {
        // Becomes true on any putBoolean or putObject call; a download request alone leaves it
        // false.
        boolean update = false;
        if (podcast.playlist != null
                && podcast.audioCacheService != null) {

            final boolean storageAvailable = StorageUtils
                    .isExternalStorageAvailable();
            // Each storage flag is sampled once for the whole loop, not per item.
            final boolean autoCleanup = StorageUtils
                    .isExternalStorageWritable();

            if (podcast.audioService != null) {

                final boolean sameList = podcast.playlist
                        .matches(podcast.audioService
                                .getPlaylist());

                AudioItem current;
                // A different list gets an empty item to compare against, and the sameList guards
                // below keep live state off all items.
                if (sameList) {
                    current = podcast.audioService.getCurrentItem();
                } else {
                    current = AudioItem.empty();
                }

                final int episodeCount = podcast.playlist
                        .size();
                // Checking isCancelled in the loop condition lets a cancel stop between items;
                // entries already written stay written.
                for (int i = 0; i < episodeCount
                        && !isCancelled(); i++) {
                    final AudioItem episode = podcast.playlist
                            .getItem(i);

                    if (episode != null) {

                        final String key = episode.getUri();
                        final boolean currentTrack = episode
                                .isSameAs(current);

                        if (podcast.audioCacheService
                                .containsKey(key)) {

                            final CacheItem item = podcast.audioCacheService
                                    .getItem(key);
                            // A finished entry has its boolean cleared unless storage is available
                            // and its file is on disk; with storage unavailable it is always
                            // cleared.
                            if (item.isCached()) {
                                final boolean protect = storageAvailable
                                        && podcast.hasCachedFile(key);
                                if (!protect) {
                                    podcast.audioCacheService
                                            .putBoolean(
                                                    key, false);
                                    update = true;
                                }
                            }

                            final CacheState state = item
                                    .getState();

                            // A queued entry is re-requested only if storage is writable, the item
                            // is downloadable and the key is not yet cached.
                            if (autoCleanup
                                    && state == CacheState.QUEUED) {
                                if (episode.isDownloadable()) {
                                    if (!podcast.audioCacheService.isCached(key)) {
                                        podcast.audioCacheService
                                                .requestDownload(
                                                        episode.getUri(),
                                                        false,
                                                        false);
                                    }
                                }
                            }

                            else if ((state == CacheState.PLAYING || state == CacheState.STREAMING)
                                    && (!sameList || !currentTrack)) {
                                // Example: the player holds another list while item 4 still reads
                                // STREAMING, so item 4 is set to STOPPED.
                                podcast.audioCacheService.putObject(
                                        key, CacheState.STOPPED);
                                update = true;
                            }
                        }

                        // Runs even for an item with no cache entry, so the player's current track
                        // is labelled STREAMING, PLAYING or PAUSED. A player in any other state
                        // writes nothing.
                        if (sameList && currentTrack) {
                            if (podcast.audioService
                                    .isPlaying()) {
                                if (podcast.audioService
                                        .isStreaming()) {
                                    podcast.audioCacheService
                                            .putObject(
                                                    key,
                                                    CacheState.STREAMING);
                                    update = true;
                                } else {
                                    podcast.audioCacheService
                                            .putObject(
                                                    key,
                                                    CacheState.PLAYING);
                                    update = true;
                                }
                            } else if (podcast.audioService
                                    .isPaused()) {
                                podcast.audioCacheService
                                        .putObject(
                                                key,
                                                CacheState.PAUSED);
                                update = true;
                            }
                        }

                    }

                }

            } else {

                // With no player bound, only the cached-flag disk check runs, and stored play
                // states are left unchanged.
                final int episodeCount = podcast.playlist
                        .size();
                for (int i = 0; i < episodeCount
                        && !isCancelled(); i++) {
                    final AudioItem episode = podcast.playlist
                            .getItem(i);

                    if (episode != null) {

                        final String key = episode.getUri();

                        if (podcast.audioCacheService
                                .containsKey(key)) {

                            final CacheItem item = podcast.audioCacheService
                                    .getItem(key);

                            if (item.isCached()) {
                                final boolean protect = storageAvailable
                                        && podcast.hasCachedFile(key);
                                if (!protect) {
                                    podcast.audioCacheService
                                            .putBoolean(
                                                    key, false);
                                    update = true;
                                }
                            }
                        }
                    }

                }

            }

        }

        // Boxed because the task's result type is Object.
        return new Boolean(update);

    }

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(final Object result) {
        final Boolean update = (Boolean) result;
        // Runs on the UI thread. A cancelled task or a run that wrote nothing skips the adapter
        // notification.
        if (!isCancelled() && update.booleanValue()) {
            final BaseAdapter adapter = (BaseAdapter) podcast
                    .getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

}
