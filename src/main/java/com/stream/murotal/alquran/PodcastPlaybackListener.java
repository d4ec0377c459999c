/*
 * Cache listener for one audio item. Stream metadata is passed with that item to postTrackInfo.
 * Errors with code -3 or -1 store the error text in lastHtml.
 */
package com.stream.murotal.alquran;

final class PodcastPlaybackListener implements CacheListener 
{
	final Podcast17057 podcast;
	final AudioItem item;
	
	PodcastPlaybackListener(Podcast17057 podcast, AudioItem item)
	{
		this.podcast = podcast;
		this.item = item;
	}
	
	@Override
	public void onMetadata(StreamMetadata stream)
	{
		podcast.postTrackInfo(item, stream);
	}
	
	@Override
	public void onError(String error, int code) 
	{
		String message = "onError: " + code + " for: " + error;
		switch (code)
		{
		case -3:
		case -1:
			{
				podcast.lastHtml = error;
				break;
			}
		default:
			break;
		}
	}
}
