/*
 * Shows track info using only what the item holds. It removes dialog 3, clears the task and state,
 * sets title and description, and blanks artist, album, year and shoutcast. It then sets the
 * dialog content and shows dialog 2.
 */
package com.stream.murotal.alquran;

final class Podcast17080InfoFallback implements Runnable {

	final Podcast17080 podcast;
	final AudioItem item;
	
	Podcast17080InfoFallback(Podcast17080 podcast, AudioItem item) {
		
		this.podcast = podcast;
		this.item = item;
		
	}
	
	@Override
	public void run() {

		podcast.removeDialog(3);
		podcast.clearTrackInfoTask();
		podcast.resetTrackInfoState();
		
		podcast.trackInfoTitle = item.getTitle();
        
        podcast.trackInfoArtist = "";
        podcast.trackInfoAlbum = "";
        podcast.trackInfoYear = "";

        podcast.trackInfoShoutcast = "";

        podcast.trackInfoDescription = item.getDescription();

        podcast.setDialogContent();
        
        podcast.showingTrackInfo = true;
        
        podcast.showDialog(2);

	}

}
