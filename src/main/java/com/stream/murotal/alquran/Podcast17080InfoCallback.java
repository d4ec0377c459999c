/*
 * Shows the looked-up track info. It removes dialog 3, clears the task and takes title and
 * description from item; artist, album and year come from the result, or are empty strings when it
 * is null. It then sets the dialog content, marks the info as shown, resets the track info state
 * and shows dialog 2.
 */
package com.stream.murotal.alquran;

final class Podcast17080InfoCallback implements TrackInfoListener {

	final Podcast17080 podcast;
	final AudioItem item;
	
	Podcast17080InfoCallback(Podcast17080 podcast, AudioItem item) {
		
		this.podcast = podcast;
		this.item = item;
		
	}
	
	@Override
	public void onTrackInfo(TrackInfo trackInfo) {

		podcast.removeDialog(3);
		podcast.clearTrackInfoTask();
		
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
        
        // setDialogContent is called only after all trackInfo fields are set.
        podcast.setDialogContent();
        
        podcast.showingTrackInfo = true;
        podcast.resetTrackInfoState();
        
        podcast.showDialog(2);
        
	}

}
