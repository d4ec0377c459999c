/*
 * Runnable that removes dialog 3, hides the refresh progress and clears the pending track-info
 * task. It then fills the podcast's track-info fields from the item and opens dialog 2.
 */
package com.stream.murotal.alquran;

//
// APPLY TRACK INFO TASK
//

final class ApplyTrackInfoTask implements Runnable {
	final Podcast17069 podcast;
	final AudioItem item;

	ApplyTrackInfoTask(Podcast17069 podcast, AudioItem item) {
		this.podcast = podcast;
		this.item = item;
	}

	@Override
	public final void run() {
		podcast.removeDialog(3);

		podcast.hideRefreshProgress();
		podcast.clearTrackInfoTask();

		podcast.trackInfoTitle = item.getTitle();
		// Artist, album, year and shoutcast are blanked so that values from an earlier track never
		// show beside this item's title.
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
