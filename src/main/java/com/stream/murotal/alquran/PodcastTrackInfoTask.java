/*
 * Runnable that closes dialog 3 and the progress indicator and clears the pending track info task.
 * It then shows dialog 2 with only the item's title and description, emptying the artist, album,
 * year and shoutcast fields.
 */
package com.stream.murotal.alquran;

final class PodcastTrackInfoTask implements Runnable
{
	final Podcast17057 podcast;
	final AudioItem item;
	
	PodcastTrackInfoTask(Podcast17057 podcast, AudioItem item)
	{
		this.podcast = podcast;
		this.item = item;
	}
	
	@Override
	public void run()
	{
		podcast.removeDialog(3);
		podcast.hideProgress();
		podcast.clearTrackInfoTask();
		
		podcast.trackInfoTitle = item.getTitle();
		podcast.trackInfoArtist = "";
		podcast.trackInfoAlbum = "";
		podcast.trackInfoYear = "";
		podcast.trackInfoShoutcast = "";
		podcast.trackInfoDescription = item.getDescription();
		podcast.resetTrackInfoScroll();

		podcast.showingTrackInfo = true;
		podcast.showDialog(2);
	}
}
