/*
 * Shows loaded metadata for an item. It closes dialog 3, applies the metadata to the track-info
 * fields, resets the scroll, opens dialog 2 and sets the status text to the item's URI.
 */
package com.stream.murotal.alquran;

final class PodcastLoadRunnable implements Runnable {
	final Podcast17068 activity;
	final AudioItem item;
	final StreamMetadata result;
	
	PodcastLoadRunnable(Podcast17068 activity, AudioItem item, StreamMetadata result) {
		this.activity = activity;
		this.item = item;
		this.result = result;
	}
	
	@Override
	public final void run() {
		activity.removeDialog(3);
		activity.applyTrackInfo(item, result);
		activity.resetTrackInfoScroll();
		activity.showingTrackInfo = true;
		activity.showDialog(2);
		activity.setStatusText(item.getUri());
	}
}
