package com.stream.murotal.alquran;

/**
 * Posted by Podcast17064 when an asset's metadata can't be read: the track info dialog shows the
 * item's title and description only.
 */
final class Podcast17064InfoErrorRunnable implements Runnable {
	final Podcast17064 podcast;
	final AudioItem item;

	Podcast17064InfoErrorRunnable(Podcast17064 podcast, AudioItem item) {
		this.podcast = podcast;
		this.item = item;
	}

	@Override
	public void run() {
		podcast.removeDialog(3);
		podcast.hideRefreshProgress();
		podcast.setTrackInfo(item, StreamMetadata.empty());
		podcast.trackInfoScrollY = 0;
		podcast.showingTrackInfo = true;
		podcast.showDialog(2);
	}
}
