/*
 * Takes down dialog 3, stores the item and its metadata through setTrackInfo, resets the saved
 * scroll offset to zero and sets showingTrackInfo before showing dialog 2, so the flag is already
 * set while that dialog is prepared.
 */
package com.stream.murotal.alquran;

final class Podcast17079InfoRunnable implements Runnable {

	final Podcast17079 podcast;
	final AudioItem item;
	final StreamMetadata metadata;
	
	Podcast17079InfoRunnable(final Podcast17079 podcast, final AudioItem item, final StreamMetadata metadata) {
		
		this.podcast = podcast;
		this.item = item;
		this.metadata = metadata;
	}
	
	@Override
	public void run() {

        podcast.removeDialog(3);
        
        podcast.setTrackInfo(item, metadata);
        
        podcast.trackInfoScrollY = 0;

        podcast.showingTrackInfo = true;
        podcast.showDialog(2);

	}

}
