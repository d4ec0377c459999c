/*
 * Background pass that brings the cache service's stored state for each playlist item in line with
 * what is on storage and with what the audio service is playing. doInBackground walks the playlist
 * on a worker thread and writes through audioCacheService. onPostExecute runs on the UI thread and
 * calls notifyDataSetChanged only when the returned flag is true and the task was not cancelled.
 * Without a bound audio service, only the cached-flag check runs.
 */
package com.stream.murotal.alquran;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

//
// CACHE STATE SYNC TASK
//

final class CacheStateSyncTask extends AsyncTask {
	final Podcast17069 podcast;

	public CacheStateSyncTask(Podcast17069 podcast) {
		this.podcast = podcast;
	}

	@Override
	protected final Object doInBackground(Object[] arg0) {
		// Any write to the cache service sets this flag, and it becomes the task's result.
		boolean requiresUpdate = false;
		if (podcast.playlist != null && podcast.audioCacheService != null) {
			boolean autoDeleteOnStartup = StorageUtils.isExternalStorageAvailable();
			boolean resumeDownloadsOnStartup = StorageUtils.isExternalStorageWritable();
			if (podcast.audioService != null) {
				// Playing or paused state from the service applies only when the service holds the
				// same playlist as this screen.
				boolean playlistLoaded = podcast.playlist.matches(podcast.audioService.getPlaylist());
				AudioItem currentItem = playlistLoaded ? podcast.audioService.getCurrentItem() : AudioItem.empty();

				for (int i = 0, count = podcast.playlist.size(); i < count; i += 1) {
					// This is checked on each pass, so a cancel stops the walk early. Writes
					// already made are kept.
					if (isCancelled()) {
						break;
					}

					AudioItem item = podcast.playlist.getItem(i);
					if (item != null) {
						String url = item.getUri();
						boolean isCurrentItem = item.isSameAs(currentItem);

						if (podcast.audioCacheService.containsKey(url)) {
							CacheItem cacheItem = podcast.audioCacheService.getItem(url);
							if (cacheItem.isCached()) {
								boolean itemNewer = false;
								// An item flagged as cached keeps the flag only when
								// autoDeleteOnStartup is true (external storage available) and
								// cachedFileExists finds its file. Otherwise the flag is reset to
								// false.
								if (autoDeleteOnStartup) {
									itemNewer = podcast.cachedFileExists(url);
								}

								if (!itemNewer) {
									podcast.audioCacheService.putBoolean(url, false);
									requiresUpdate = true;
								}
							}

							CacheState status = cacheItem.getState();
							// A QUEUED remote item that is not yet cached gets a new download
							// request, but only when storage is writable. A leftover PLAYING or
							// STREAMING state on any item that is not the service's current one
							// becomes STOPPED.
							if (resumeDownloadsOnStartup && status == CacheState.QUEUED) {
								if (item.isRemote() && !podcast.audioCacheService.isCached(url)) {
									podcast.audioCacheService.requestDownload(item.getUri(), false, false);
								}
							}
							else if ((status == CacheState.PLAYING || status == CacheState.STREAMING) && (!playlistLoaded || !isCurrentItem)) {
								podcast.audioCacheService.putObject(url, CacheState.STOPPED);
								requiresUpdate = true;
							}
						}

						// The current item's state is rewritten from the live service: STREAMING
						// or PLAYING while it plays, PAUSED when paused. Otherwise the value set
						// above is left as is.
						if (playlistLoaded && isCurrentItem) {
							if (podcast.audioService.isPlaying()) {
								if (podcast.audioService.isStreaming()) {
									podcast.audioCacheService.putObject(url, CacheState.STREAMING);
									requiresUpdate = true;
								}
								else {
									podcast.audioCacheService.putObject(url, CacheState.PLAYING);
									requiresUpdate = true;
								}
							}
							else if (podcast.audioService.isPaused()) {
								podcast.audioCacheService.putObject(url, CacheState.PAUSED);
								requiresUpdate = true;
							}
						}
					}
				}
			}
			else {
				// With no audio service bound, no state is rewritten; only the cached flags are
				// checked.
				for (int i = 0, count = podcast.playlist.size(); i < count; i += 1) {
					if (isCancelled()) {
						break;
					}

					AudioItem item = podcast.playlist.getItem(i);
					if (item != null) {
						String url = item.getUri();
						if (podcast.audioCacheService.containsKey(url)) {
							CacheItem cacheItem = podcast.audioCacheService.getItem(url);
							if (cacheItem.isCached()) {
								boolean itemNewer = false;
								if (autoDeleteOnStartup) {
									itemNewer = podcast.cachedFileExists(url);
								}

								if (!itemNewer) {
									podcast.audioCacheService.putBoolean(url, false);
									requiresUpdate = true;
								}
							}
						}
					}
				}
			}
		}

		return new Boolean(requiresUpdate);
	}

	@Override
	protected final void onCancelled() { }

	@Override
	protected final void onPostExecute(Object result) {
		Boolean updateList = (Boolean) result;
		// A cancelled task skips the refresh even if it wrote changes.
		if (!isCancelled()) {
			if (updateList) {
				BaseAdapter adapter = (BaseAdapter) podcast.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		}
	}
}
