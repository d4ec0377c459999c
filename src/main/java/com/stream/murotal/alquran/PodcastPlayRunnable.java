/*
 * Replaces dialog 3 with dialog 2, filled from the item and its stream metadata, then shows the
 * item's title by URI. showingTrackInfo is set before showDialog runs.
 */
package com.stream.murotal.alquran;

final class PodcastPlayRunnable
				implements Runnable
			{

				final Podcast17060 podcast;
				final AudioItem audioItem;
				final StreamMetadata metadata;

				@Override
				public final void run()
				{
					podcast.removeDialog(3);
					podcast.setTrackInfo(audioItem, metadata);
					podcast.updateTrackInfoView();
					podcast.showingTrackInfo = true;
					podcast.showDialog(2);
					podcast.showTrackTitle(audioItem.getUri());
				}

			PodcastPlayRunnable(Podcast17060 podcast, AudioItem audioItem, StreamMetadata metadata)
			{
				this.podcast = podcast;
				this.audioItem = audioItem;
				this.metadata = metadata;
			}
}
