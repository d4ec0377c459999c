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
	 * Dialog 3 is removed before dialog 2 is shown, and access$3800 receives the item URL only
	 * after the dialog is requested.
	 */
	@Override
	public final void run()
	{
        podcast.removeDialog(3);
        Podcast17078.access$3000(podcast, item, trackInfo);
        Podcast17078.access$4400(podcast);
        podcast.showingTrackInfo = true;
        podcast.showDialog(2);
        Podcast17078.access$3800(podcast, item.getUrl());
    }
}
