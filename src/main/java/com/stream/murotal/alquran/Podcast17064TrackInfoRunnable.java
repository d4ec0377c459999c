package com.stream.murotal.alquran;

/**
 * Posted by Podcast17064.fetchTrackInfo when a live stream's status has been read: fills the
 * track info from the item and the stream's metadata and shows the track info dialog.
 */
final class Podcast17064TrackInfoRunnable implements Runnable {
	final Podcast17064 podcast;
	final AudioItem item;
	final StreamMetadata metadata;

	Podcast17064TrackInfoRunnable(Podcast17064 podcast, AudioItem item, StreamMetadata metadata) {
		this.podcast = podcast;
		this.item = item;
		this.metadata = metadata;
	}

	/** Closes the progress dialog 3 first, then opens dialog 2 with showingTrackInfo already set. */
	@Override
	public void run() {
		podcast.removeDialog(3);
		podcast.hideRefreshProgress();
		podcast.setTrackInfo(item, metadata);
		podcast.trackInfoScrollY = 0;
		podcast.showingTrackInfo = true;
		podcast.showDialog(2);
	}
}
