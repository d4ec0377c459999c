/*
 * Shows track info without a lookup result. After removing dialog 3 and clearing the task and
 * item, it fills title and description from item and empties artist, album, year and shoutcast. It
 * then resets the scroll to 0 and shows dialog 2.
 */
package com.stream.murotal.alquran;

final class Podcast17079InfoFallback implements Runnable {

	final Podcast17079 podcast;
	final AudioItem item;
	
	Podcast17079InfoFallback(Podcast17079 podcast, AudioItem item) {
		
		this.podcast = podcast;
		this.item = item;
		
	}
	
	@Override
	public void run() {

		podcast.removeDialog(3);
		podcast.trackInfoTask = null;
		podcast.trackInfoItem = null;
		
		podcast.trackInfoTitle = item.getTitle();
        
        podcast.trackInfoArtist = "";
        podcast.trackInfoAlbum = "";
        podcast.trackInfoYear = "";

        podcast.trackInfoShoutcast = "";

        podcast.trackInfoDescription = item.getDescription();

        podcast.trackInfoScrollY = 0;
        
        podcast.showingTrackInfo = true;
        
        podcast.showDialog(2);

	}

}
