package com.stream.murotal.alquran;

/**
 * After DeleteTask: a deleted file's entry is no longer cached and READY again, and DELETED is
 * broadcast; a file that could not be deleted gives ERROR.
 */
final class DeleteCallback {
	private final AudioCacheService service;
	private final String fromUri;
	private final String filePath;

	DeleteCallback(AudioCacheService service, String fromUri, String filePath) {
		this.service = service;
		this.fromUri = fromUri;
		this.filePath = filePath;
	}

	void onDeleted(boolean deleted) {
		if (deleted) {
			service.putBoolean(fromUri, false);
			service.putObject(fromUri, CacheState.READY);
			service.broadcastDeleted(fromUri, filePath);
		} else {
			service.broadcastErrorMessage(filePath, "unable to delete " + filePath);
		}
	}
}
