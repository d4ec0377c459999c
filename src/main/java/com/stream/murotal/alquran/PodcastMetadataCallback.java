/*
 * Fills the podcast's track info fields for one item, then shows dialog 2 after removing dialog 3
 * and the refresh progress. Title and description come from the item. Artist, album and year come
 * from trackInfo, or are set empty when it is null. The shoutcast field is always emptied.
 */
package com.stream.murotal.alquran;

final class PodcastMetadataCallback
				implements TrackInfoListener
			{
				final Podcast17060 podcast;
				final AudioItem audioItem;

				@Override
				public final void onTrackInfo(TrackInfo trackInfo)
				{
					podcast.removeDialog(3);
					podcast.hideRefreshProgress();
					podcast.trackInfoTitle = audioItem.getTitle();
					if(trackInfo != null)
					{
						podcast.trackInfoArtist = trackInfo.getArtist();
						podcast.trackInfoAlbum = trackInfo.getAlbum();
						podcast.trackInfoYear = trackInfo.getYear();
					} else
					{
						podcast.trackInfoArtist = "";
						podcast.trackInfoAlbum = "";
						podcast.trackInfoYear = "";
					}
					podcast.trackInfoShoutcast = "";
					podcast.trackInfoDescription = audioItem.getDescription();
					podcast.updateTrackInfoView();
					podcast.showingTrackInfo = true;
					// resetTrackInfo runs only after the fields have been pushed to the view and
					// showingTrackInfo is set.
					podcast.resetTrackInfo();
					podcast.showDialog(2);
				}

			PodcastMetadataCallback(Podcast17060 podcast, AudioItem audioItem)
			{
				this.podcast = podcast;
				this.audioItem = audioItem;
			}
}
