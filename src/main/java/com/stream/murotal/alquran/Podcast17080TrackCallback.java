/*
 * Cache listener for one item: metadata is passed, together with the item, to the screen's
 * showTrackInfo. An error status of -1 or -3 stores the URL in lastBadHtml; other statuses do
 * nothing.
 */
package com.stream.murotal.alquran;

final class Podcast17080TrackCallback implements CacheListener {

	final Podcast17080 podcast;
	final AudioItem item;
	
	Podcast17080TrackCallback(Podcast17080 podcast, AudioItem item) {
		
		this.podcast = podcast;
		this.item = item;
		
	}
	
	@Override
	public void onMetadata(StreamMetadata metadata) {

		podcast.showTrackInfo(item, metadata);
		
	}

	@Override
	public void onError(String url, int status) {
		
		final String msg = "onError: " + status + " for: " + url;

		switch (status) {

			case -3:
			case -1:
				
				podcast.lastBadHtml = url;
				break;
					
		}


	}
	
}
