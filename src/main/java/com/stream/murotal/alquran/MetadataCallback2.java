package com.stream.murotal.alquran;

/** Receives a live stream's status for Podcast17062's track info dialog. */
final class MetadataCallback2 implements CacheListener {
	final Podcast17062 podcast;
	final AudioItem item;

	MetadataCallback2(Podcast17062 podcast, AudioItem item) {
		this.podcast = podcast;
		this.item = item;
	}

	@Override
	public void onMetadata(StreamMetadata metadata) {
		podcast.requestTrackInfo(item, metadata);
	}

	/** Codes -3 and -1 keep the failed address, so it is not fetched again. */
	@Override
	public void onError(String url, int code) {
		if (code == -3 || code == -1) {
			podcast.lastBad7Html = url;
		}
	}
}
