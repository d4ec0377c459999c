/*
 * Receives the tag info looked up for one item and fills the podcast screen's track-info fields,
 * then removes dialog 3 and shows dialog 2. When no info is found, artist, album and year are left
 * empty; clearing trackInfoTask and trackInfoItem marks the lookup as finished.
 */
package com.stream.murotal.alquran;

final class AudioFileCallback implements TrackInfoListener
{
	final Podcast17078 podcast;
	final AudioItem item;
	
	AudioFileCallback(Podcast17078 podcast, AudioItem item)
	{
		this.podcast = podcast;
		this.item = item;
	}
	
	@Override
	public void onTrackInfo(TrackInfo trackInfo) 
	{
		podcast.removeDialog(3);
		
		podcast.trackInfoTitle = item.getTitle();
		if (null != trackInfo)
		{
			podcast.trackInfoArtist = trackInfo.getArtist();
			podcast.trackInfoAlbum = trackInfo.getAlbum();
			podcast.trackInfoYear = trackInfo.getYear();
		}
		else
		{
			podcast.trackInfoArtist = "";
			podcast.trackInfoAlbum = "";
			podcast.trackInfoYear = "";
		}
		podcast.trackInfoShoutcast = "";
		podcast.trackInfoDescription = item.getDescription();
		// The new text starts scrolled to the top.
		podcast.trackInfoScrollY = 0;
		
		podcast.showingTrackInfo = true;
		podcast.trackInfoTask = null;
		podcast.trackInfoItem = null;
		podcast.showDialog(2);
	}
}
