package com.stream.murotal.alquran;

/**
 * One entry of the download cache: the track's state, whether its file is downloaded, the path it
 * is downloaded to and the position playback stopped at.
 */
public final class CacheItem {
	private static final CacheItem EMPTY = new CacheItem();
	CacheState state = CacheState.NONE;
	boolean cached;
	String path = "";
	int position;

	/** The item of a key the cache does not hold. */
	public static CacheItem empty() {
		return EMPTY;
	}

	public CacheState getState() {
		return state;
	}

	public boolean isCached() {
		return cached;
	}
}
