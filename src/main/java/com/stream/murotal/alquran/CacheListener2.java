/*
 * Callback that receives a cache key together with its CacheState on updates.
 */
package com.stream.murotal.alquran;

public interface CacheListener2 {
	public void onCacheUpdated(String key, CacheState state);

}
