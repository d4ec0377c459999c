/*
 * Receives track info looked up for one item. It closes dialog 3 and the progress indicator, fills
 * the podcast screen's track info fields and shows dialog 2.
 */
package com.stream.murotal.alquran;

final class PodcastTrackInfoListener implements TrackInfoListener
{
	final Podcast17057 podcast;
	final AudioItem item;
	
	PodcastTrackInfoListener(Podcast17057 podcast, AudioItem item)
	{
		this.podcast = podcast;
		this.item = item;
	}
	
	@Override
	public void onTrackInfo(TrackInfo trackInfo) 
	{
		podcast.removeDialog(3);
		podcast.hideProgress();
		
		podcast.trackInfoTitle = item.getTitle();
		// A null result leaves artist, album and year empty, while title and description always
		// come from the item.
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
		podcast.resetTrackInfoScroll();
		
		podcast.showingTrackInfo = true;
		podcast.clearTrackInfoTask();
		podcast.showDialog(2);
	}
}
