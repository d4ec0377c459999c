package com.stream.murotal.alquran;

/**
 * Posted by Podcast17062 when an asset's metadata can't be read: the track info dialog shows the
 * item's title and description only.
 */
final class ErrorPostRunnable implements Runnable {
	final Podcast17062 podcast;
	final AudioItem item;

	ErrorPostRunnable(Podcast17062 podcast, AudioItem item) {
		this.podcast = podcast;
		this.item = item;
	}

	@Override
	public void run() {
		podcast.removeDialog(3);
		podcast.setTrackInfo(item, StreamMetadata.empty());
		podcast.trackInfoScrollY = 0;
		podcast.showingTrackInfo = true;
		podcast.showDialog(2);
	}
}
