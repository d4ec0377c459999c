package com.stream.murotal.alquran;

/**
 * Listener for the stream metadata of an item. On the errors -3 and -1 it remembers the URL that failed.
 */
final class PlaylistTrackLoadListener implements CacheListener
{
	
	final Podcast17078 podcast;
	final AudioItem item;

	PlaylistTrackLoadListener(Podcast17078 podcast, AudioItem item) {
		this.podcast = podcast;
		this.item = item;
	}

	/**
	 * Metadata goes to Podcast17078 together with the item it was requested for.
	 */
	@Override
	public final void onMetadata(final StreamMetadata trackInfo)
	{
        podcast.showTrackInfo(item, trackInfo);
	}

	
	@Override
	public final void onError(final String itemUri, final int resultId)
	{
		final String msg = "onError: " + resultId + " for: " + itemUri;
		
		// Only -3 and -1 record the URI in lastHtml; any other code is ignored.
		switch (resultId)
		{
			case -3:
				podcast.lastHtml = itemUri;
				break;
				
			case -1:
				podcast.lastHtml = itemUri;
				break;
		}

	}
}
