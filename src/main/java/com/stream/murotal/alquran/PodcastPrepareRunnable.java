/*
 * Shows dialog 2 with only the item's title and description, after removing dialog 3 and the
 * refresh progress. Artist, album, year and shoutcast are set empty. Here resetTrackInfo runs
 * before the fields are set, the reverse of PodcastMetadataCallback.
 */
package com.stream.murotal.alquran;

final class PodcastPrepareRunnable
				implements Runnable
			{

				final Podcast17060 podcast;
				final AudioItem audioItem;

				@Override
				public final void run()
				{
					podcast.removeDialog(3);
					podcast.hideRefreshProgress();
					podcast.resetTrackInfo();
					podcast.trackInfoTitle = audioItem.getTitle();
					podcast.trackInfoArtist = "";
					podcast.trackInfoAlbum = "";
					podcast.trackInfoYear = "";
					podcast.trackInfoShoutcast = "";
					podcast.trackInfoDescription = audioItem.getDescription();
					podcast.updateTrackInfoView();
					podcast.showingTrackInfo = true;
					podcast.showDialog(2);
				}

			PodcastPrepareRunnable(Podcast17060 podcast, AudioItem audioItem)
			{
				this.podcast = podcast;
				this.audioItem = audioItem;
			}
}
