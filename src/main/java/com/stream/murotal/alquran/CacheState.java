package com.stream.murotal.alquran;

import android.content.Context;

/**
 * The state of one track in the download cache (and of its playback), as AudioCacheService keeps it
 * and broadcasts it by name in STATUS_CHANGE.
 */
public enum CacheState {
	NONE(R.string.cache_state_none),
	READY(R.string.cache_state_ready),
	QUEUED(R.string.cache_state_queued),
	DOWNLOADING(R.string.cache_state_downloading),
	DOWNLOADED(R.string.cache_state_downloaded),
	CANCELLED(R.string.cache_state_cancelled),
	ERROR(R.string.cache_state_error),
	STREAMING(R.string.cache_state_streaming),
	PLAYING(R.string.cache_state_playing),
	PAUSED(R.string.cache_state_paused),
	STOPPED(R.string.cache_state_stopped);

	private final int label;

	CacheState(int label) {
		this.label = label;
	}

	/** The text a screen's status line shows for this state. */
	public String getLabel(Context context) {
		return context.getString(label);
	}
}
