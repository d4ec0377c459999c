package com.stream.murotal.alquran;

/** Receives a live stream's status for Podcast17064's track info dialog. */
final class StreamInfoCallback implements CacheListener {
	final Podcast17064 podcast;
	final AudioItem item;

	StreamInfoCallback(Podcast17064 podcast, AudioItem item) {
		this.podcast = podcast;
		this.item = item;
	}

	@Override
	public void onMetadata(StreamMetadata metadata) {
		podcast.fetchTrackInfo(item, metadata);
	}

	/** Codes -3 and -1 keep the failed address, so it is not fetched again. */
	@Override
	public void onError(String url, int code) {
		if (code == -3 || code == -1) {
			podcast.lastBadHtml = url;
		}
	}
}
