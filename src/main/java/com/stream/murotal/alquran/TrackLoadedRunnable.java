package com.stream.murotal.alquran;

/**
 * Runnable that shows the track info dialog for an item whose metadata has been loaded.
 */
final class TrackLoadedRunnable implements Runnable
{
	final Podcast17078 podcast;
	final  AudioItem item;
	final  StreamMetadata trackInfo;
	
	TrackLoadedRunnable(Podcast17078 podcast, AudioItem item, StreamMetadata trackInfo) {
		this.podcast = podcast;
		this.item = item;
		this.trackInfo = trackInfo;
	}

	/**
	 * Dialog 3 is removed before dialog 2 is shown, and isNewHtml receives the item URI only
	 * after the dialog is requested.
	 */
	@Override
	public final void run()
	{
        podcast.removeDialog(3);
        podcast.applyTrackInfo(item, trackInfo);
        podcast.trackInfoScrollY = 0;
        podcast.showingTrackInfo = true;
        podcast.showDialog(2);
        podcast.isNewHtml(item.getUri());
    }
}
