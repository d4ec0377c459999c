package com.stream.murotal.alquran;

/**
 * PlaybackTrackListener is an implementation of {@link CacheListener}
 * that starts playback when track metadata is received and remembers the url
 * of certain failed requests.
 */
final class PlaybackTrackListener implements CacheListener {
	final Podcast17070 podcast;
	final AudioItem item;

	PlaybackTrackListener(Podcast17070 podcast, AudioItem item) {
		this.podcast = podcast;
		this.item = item;
	}

	@Override
	public final void onMetadata(StreamMetadata track) {
		// The item's info is shown once its stream metadata arrives.
		podcast.loadTrackInfo(item, track);
	}

	@Override
	public final void onError(String url, int errorType) {
		String message = "onError: " + errorType + " for: " + url;
		switch (errorType) {
			// Only error types -3 and -1 store the url in lastHtml. Other types are ignored.
			case -3:
			case -1:
				podcast.lastHtml = url;
				break;
			default:
				break;
		}
	}
}
