/*
 * Shows track info built from stream metadata. It removes dialog 3, lets setTrackInfoContent fill
 * the fields from item and metadata, sets the dialog content and shows dialog 2, then passes the
 * item's URI to onBlinkEvent.
 */
package com.stream.murotal.alquran;

final class Podcast17080InfoRunnable implements Runnable {

	final Podcast17080 podcast;
	final AudioItem item;
	final StreamMetadata metadata;
	
	Podcast17080InfoRunnable(final Podcast17080 podcast, final AudioItem item, final StreamMetadata metadata) {
		
		this.podcast = podcast;
		this.item = item;
		this.metadata = metadata;
		
	}
	
	@Override
	public void run() {

        podcast.removeDialog(3);
        
        podcast.setTrackInfoContent(item, metadata);
        
        podcast.setDialogContent();

        podcast.showingTrackInfo = true;
        podcast.showDialog(2);

		podcast.onBlinkEvent(item.getUri());
		
	}

}
