package com.stream.murotal.alquran;

/**
 * Posted by Podcast17057.postTrackInfo when a live stream's status has been read: fills the track
 * info from the item and the stream's metadata and shows the track info dialog.
 */
final class PodcastStreamInfoRunnable implements Runnable {
	final Podcast17057 podcast;
	final AudioItem item;
	final StreamMetadata metadata;

	PodcastStreamInfoRunnable(Podcast17057 podcast, AudioItem item, StreamMetadata metadata) {
		this.podcast = podcast;
		this.item = item;
		this.metadata = metadata;
	}

	/**
	 * Closes the progress dialog 3 first, then opens dialog 2 with showingTrackInfo already set.
	 */
	@Override
	public void run() {
		podcast.removeDialog(3);
		podcast.hideProgress();
		podcast.showTrackInfo(item, metadata);
		podcast.resetTrackInfoScroll();
		podcast.showingTrackInfo = true;
		podcast.showDialog(2);
	}
}
