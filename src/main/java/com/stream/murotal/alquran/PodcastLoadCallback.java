/*
 * Cache listener for one audio item. Metadata is passed with that item to the podcast's
 * onTrackInfoLoaded, and error codes -3 and -1 store the error string in lastInfoHtml.
 */
package com.stream.murotal.alquran;

final class PodcastLoadCallback
				implements CacheListener
			{
				final Podcast17060 podcast;
				final AudioItem audioItem;

				@Override
				public final void onMetadata(StreamMetadata metadata)
				{
					podcast.onTrackInfoLoaded(audioItem, metadata);
				}

				@Override
				public final void onError(String s, int i)
				{
					String s1 = (new StringBuilder("onError: ")).append(i).append(" for: ").append(s).toString();
					switch(i)
					{
					case -3: 
					case -1: 
						podcast.lastInfoHtml = s;
						break;

					// Any other code leaves the podcast unchanged.
					default:
						break;
					}
				}

			PodcastLoadCallback(Podcast17060 podcast, AudioItem audioItem)
			{
				this.podcast = podcast;
				this.audioItem = audioItem;
			}
}
