package com.stream.murotal.alquran;

/**
 * String-keyed store for ints, strings, booleans and CacheState objects. An entry records whether
 * its file is cached, and a listener can be registered for updates.
 */
public interface KeyValueCache {
	public int getInt(final String key);

	public CacheState getObject(final String key);

	public boolean containsKey(final String key);

	public boolean isCached(final String key);

	public void putInt(final String key, final int value);

	public void putObjectWithFlag(final String key, final int value,
			final CacheState state);

	public void putObject(final String key, final CacheState value);

	public void putString(final String key, final String value);

	public void putBoolean(final String key, final boolean value);

	public CacheItem getItem(final String key);

	public String getDirectory();

	public String getFilePath(final String key);

	public String getKeyPath(final String key);

	public void setListener(final CacheListener2 listener);
}
