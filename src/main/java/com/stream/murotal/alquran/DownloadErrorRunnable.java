/*
 * Drops dialog 3 and the pending task and item, then shows dialog 2 with only the item's title and
 * description. Artist, album, year and shoutcast are blanked and the scroll resets, so an earlier
 * track's values never show.
 */
package com.stream.murotal.alquran;

final class DownloadErrorRunnable implements Runnable
{
	final Podcast17078 podcast;
	final AudioItem item;
	
	DownloadErrorRunnable(Podcast17078 podcast, AudioItem item)
	{
		this.podcast = podcast;
		this.item = item;
	}
	
	@Override
	public void run()
	{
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
