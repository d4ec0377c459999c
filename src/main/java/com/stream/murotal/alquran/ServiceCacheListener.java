package com.stream.murotal.alquran;

/** Broadcasts each change of the service's cache as STATUS_CHANGE. */
final class ServiceCacheListener implements CacheListener2 {
	private final AudioCacheService service;

	ServiceCacheListener(AudioCacheService service) {
		this.service = service;
	}

	@Override
	public void onCacheUpdated(String key, CacheState state) {
		service.broadcastStatusChange(key, state);
	}
}
