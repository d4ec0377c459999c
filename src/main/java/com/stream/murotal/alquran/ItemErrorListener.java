/*
 * Cache listener bound to one item. Metadata opens the track info for that item. Error codes -3
 * and -1 store the failing URL in lastBadHtml, and other codes are ignored.
 */
package com.stream.murotal.alquran;

final class ItemErrorListener implements CacheListener {
	final Podcast17067 activity;
	final AudioItem item;
	
	ItemErrorListener(Podcast17067 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}
	
	@Override
	public final void onMetadata(StreamMetadata metadata) {
		activity.showTrackInfo(item, metadata);
	}
	
	@Override
	public final void onError(String url, int code) {
	    String text = "onError: " + code + " for: " + url;
		
		switch (code) {
	    	case -3:
	    	case -1:
	    		activity.lastBadHtml = url;
	    		break;
		}
	}
}
