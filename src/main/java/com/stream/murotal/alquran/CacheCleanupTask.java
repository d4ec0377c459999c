/*
 * Runs in the background to bring each playlist item's cache entry in line with the state of
 * storage and of the audio service, then redraws the list if any entry changed. doInBackground
 * reads the podcast's playlist, audioCacheService and audioService fields off the UI thread. With
 * an audio service it also corrects QUEUED, PLAYING and STREAMING entries and records the live
 * state of the playing item; without one it only rechecks the cached flags. It returns whether
 * anything was written, and onPostExecute uses that to decide on notifyDataSetChanged.
 */
package com.stream.murotal.alquran;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Raw AsyncTask, so params and result travel as Object; the result is always a Boolean.
 */
final class CacheCleanupTask extends AsyncTask {

    final com.stream.murotal.alquran.Podcast17077 podcast;

    public CacheCleanupTask(final Podcast17077 podcast) {
		super();
        this.podcast = podcast;

	}

	@Override
	protected final Object doInBackground(final Object[] params) {
        // Set by every cache write below; it becomes the task's result and decides whether the
        // list is redrawn.
        boolean recached = false;

        // Without a playlist or a cache service there is nothing to reconcile, and the task
        // returns false.
        if ((podcast.playlist != null)
            && (podcast.audioCacheService != null)) {
            // Read once before the loops, so every item in this run is checked against the same
            // storage state.
            final boolean cacheAvailable = StorageUtils.isExternalStorageAvailable();
            final boolean canWriteCache = StorageUtils.isExternalStorageWritable();

            if (podcast.audioService != null) {
                // When the service plays some other playlist, playingItem is the placeholder from
                // AudioItem.empty(); sameAsPlaying is only acted on together with playlistPlaying,
                // so the placeholder never marks an item as playing.
                final boolean playlistPlaying = podcast.playlist.matches(podcast.audioService.getPlaylist());
                AudioItem playingItem = (playlistPlaying)
                    ? podcast.audioService.getCurrentItem()
                    : AudioItem.empty();
                final int count = podcast.playlist.size();
                // Checked for each item so that cancel() stops the scan early; writes already made
                // stay in the cache service.
                for (int index = 0; (index < count);index++) {
                    if (isCancelled()) {
						break;
					}

                    // Null items are skipped, so they are never counted as cached or playing.
                    final AudioItem item = podcast.playlist.getItem(index);
                    if (item != null) {
                        final String url = item.getUri();
                        final boolean sameAsPlaying = (item.isSameAs(playingItem));

                        // Is this item cached?
                        if (podcast.audioCacheService.containsKey(url)) {
                            // Yes -- get the cache entry
                            final CacheItem cacheItem = podcast.audioCacheService.getItem(url);

                            // Drop the cached flag when the cache is unavailable or the check fails
                            if (cacheItem.isCached()) {
                                // Short-circuiting means isCachedLocally is only called when
                                // storage is available; either failure clears the cached flag.
                                if (!cacheAvailable || !podcast.isCachedLocally(url)) {
                                	podcast.audioCacheService.putBoolean(url, false);
                        			recached = true;
                                }
                            }

                            // Check the current cache state
                            final CacheState state = cacheItem.getState();

                            // A QUEUED entry is only acted on when storage is writable. A PLAYING
                            // or STREAMING entry becomes STOPPED when this playlist isn't playing
                            // or the item isn't the current one. For example, an entry left
                            // STREAMING while the service now plays another playlist has
                            // playlistPlaying false, so it is marked STOPPED.
                            if (canWriteCache
                                    && (state == CacheState.QUEUED)) {
                                // Take the item out of the queue
                                if (item.isRemote()
                                        && (!item.isAsset())) {
                                    podcast.audioCacheService.requestDownload(item.getUri(), false, false);
                                }
							} else if (((state == CacheState.PLAYING)
									|| (state == CacheState.STREAMING))
									&& ((!playlistPlaying) || (!sameAsPlaying))) {
								// No longer the playing item -- mark it stopped
								podcast.audioCacheService.putObject(url, CacheState.STOPPED);
								recached = true;
							}
                        }

                        // If playlist is playing and its the current URL
                        if (playlistPlaying
                            && (sameAsPlaying)) {
                            // The live state overrides the stored one: playing gives STREAMING or
                            // PLAYING depending on isStreaming, and paused gives PAUSED. An item
                            // that is neither keeps its stored state. This never clashes with the
                            // STOPPED write above, which needs the item not to be the playing one.
                            if (podcast.audioService.isPlaying()) {
                                if (podcast.audioService.isStreaming()) {
                                    podcast.audioCacheService.putObject(url, CacheState.STREAMING);
                                    recached = true;
                                } else {
                                    podcast.audioCacheService.putObject(url, CacheState.PLAYING);
                                    recached = true;
                                }
                            }
                            else if (podcast.audioService.isPaused()) {
                                podcast.audioCacheService.putObject(url, CacheState.PAUSED);
                                recached = true;
                            }
                        }
                    }
                }

            }
            else {
                // With no audio service, no item can be the playing one, so only the cached flags
                // are rechecked and playback states stay as stored.
                final int count = podcast.playlist.size();
                for (int index = 0; (index < count);index++) {
                    if (isCancelled()) {
						break;
					}

                    final AudioItem item = podcast.playlist.getItem(index);
                    if (item != null) {
                        final String url = item.getUri();

                        // Is this item cached?
                        if (podcast.audioCacheService.containsKey(url)) {
                            // Yes -- get the cache entry
                            final CacheItem cacheItem = podcast.audioCacheService.getItem(url);

                            // Drop the cached flag when the cache is unavailable or the check fails
                            if (cacheItem.isCached()) {
                                if ((!cacheAvailable) || (!podcast.isCachedLocally(url))) {
                                	podcast.audioCacheService.putBoolean(url, false);
                        			recached = true;
                                }
                            }
                        }
                    }
                }
            }
        }

        // Boxed because the raw AsyncTask carries its result as Object.
        return new Boolean(recached);
	}

	@Override
	protected final void onPostExecute(final Object result) {
		final Boolean success = (Boolean)result;
        // Only a run that changed at least one entry redraws the list.
        if (!isCancelled() && success) {
            // Notify the list that its dataset has changed
            final BaseAdapter adapter = (BaseAdapter)podcast.getListAdapter();
            // The list may have no adapter yet, in which case nothing is redrawn.
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }


	/**
	 * Nothing is undone on cancel; writes already made to the cache service remain.
	 */
	@Override
	protected final void onCancelled() {
	}


}
