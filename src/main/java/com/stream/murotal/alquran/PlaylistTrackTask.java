package com.stream.murotal.alquran;

final class PlaylistTrackTask implements Runnable
{
	final Podcast17058 podcast;
	final AudioItem item;
	final StreamMetadata metadata;
	
	PlaylistTrackTask(Podcast17058 podcast, AudioItem item, StreamMetadata metadata)
	{
		this.podcast = podcast;
		this.item = item;
		this.metadata = metadata;
	}
	
	/**
	 * Closes dialog 3, fills the track info, shows dialog 2, then passes the track URI to
	 * setStatusText.
	 */
	@Override
	public void run()
	{
		podcast.removeDialog(3);
		
		podcast.setTrackInfo(item, metadata);
		podcast.updateTrackInfoView();

		podcast.showingTrackInfo = true;
		podcast.showDialog(2);
		podcast.setStatusText(item.getUri());
	}
}
