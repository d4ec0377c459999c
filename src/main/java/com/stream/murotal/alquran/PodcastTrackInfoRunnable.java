/*
 * Replaces dialog 3 with dialog 2, filled from the item and its stream metadata, then sets the
 * screen's title text to the item's URI.
 */
package com.stream.murotal.alquran;

final class PodcastTrackInfoRunnable implements Runnable {
    private final Podcast17074 podcast;
	private final AudioItem item;
	private final StreamMetadata trackInfo;

    PodcastTrackInfoRunnable(Podcast17074 podcast, AudioItem audioItem, StreamMetadata streamMetadata) {
		this.podcast = podcast;
		item = audioItem;
		trackInfo = streamMetadata;
	}

	@Override
	public final void run() {
		podcast.removeDialog(3);
		// Fields are filled by applyTrackInfo, then the scroll is reset before the dialog shows.
		podcast.applyTrackInfo(item, trackInfo);
		podcast.resetTrackInfoScroll();
		podcast.showingTrackInfo = true;
		podcast.showDialog(2);
		podcast.setTitleText(item.getUri());
	}

}
