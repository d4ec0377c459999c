/*
 * Opens track info dialog 2 showing only the item's title and description. Before that it removes
 * dialog 3, hides refresh progress and clears the track info task.
 */
package com.stream.murotal.alquran;

final class PodcastDialogRunnable implements Runnable {
    private final Podcast17074 podcast;
	private final AudioItem item;

    PodcastDialogRunnable(Podcast17074 podcast, AudioItem audioItem) {
		this.podcast = podcast;
		this.item = audioItem;
	}

	@Override
	public final void run() {
        podcast.removeDialog(3);
        podcast.hideRefreshProgress();
        podcast.clearTrackInfoTask();
        podcast.trackInfoTitle = item.getTitle();
        // Artist, album, year and shoutcast are blanked so values left from an earlier item do not
        // appear in this dialog.
        podcast.trackInfoArtist = "";
        podcast.trackInfoAlbum = "";
        podcast.trackInfoYear = "";
        podcast.trackInfoShoutcast = "";
        podcast.trackInfoDescription = item.getDescription();

        // Scroll is reset and the flag set before showDialog(2) displays the fields filled above.
        podcast.resetTrackInfoScroll();
        podcast.showingTrackInfo = true;
        podcast.showDialog(2);
	}

}
