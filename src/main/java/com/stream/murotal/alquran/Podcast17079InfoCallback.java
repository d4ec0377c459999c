/*
 * Receives track info for item and shows it. It removes dialog 3, clears the running task and
 * fills the screen's trackInfo fields from the result, or with empty strings when the result is
 * null. It then resets the scroll offset and shows dialog 2.
 */
package com.stream.murotal.alquran;

final class Podcast17079InfoCallback implements TrackInfoListener {

	final Podcast17079 podcast;
	final AudioItem item;
	
	Podcast17079InfoCallback(Podcast17079 podcast, AudioItem item) {
		
		this.podcast = podcast;
		this.item = item;
		
	}
	
	@Override
	public void onTrackInfo(TrackInfo trackInfo) {

		podcast.removeDialog(3);
		podcast.trackInfoTask = null;
		
		podcast.trackInfoTitle = item.getTitle();
        
        if (trackInfo != null) {
        	
        	podcast.trackInfoArtist = trackInfo.getArtist();
        	podcast.trackInfoAlbum = trackInfo.getAlbum();
        	podcast.trackInfoYear = trackInfo.getYear();
        	
        }
        else {
        	
        	podcast.trackInfoArtist = "";
        	podcast.trackInfoAlbum = "";
        	podcast.trackInfoYear = "";
        	
        }
        
        podcast.trackInfoShoutcast = "";

		podcast.trackInfoDescription = item.getDescription();
        
        // ScrollRunnable scrolls to trackInfoScrollY, so 0 opens the text at the top.
        podcast.trackInfoScrollY = 0;
        
        podcast.showingTrackInfo = true;
        podcast.trackInfoItem = null;
        
        podcast.showDialog(2);
		
	}

}
