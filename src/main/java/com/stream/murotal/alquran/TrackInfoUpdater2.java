/*
 * Runnable that ends a track info load without fetched details: it closes dialog 3 and the refresh
 * progress, releases the task, and shows dialog 2.
 */
package com.stream.murotal.alquran;

/**
 * Runnable that shows the track info dialog with only the item's title and description filled in.
 */
final class TrackInfoUpdater2 implements Runnable {
    final Podcast17077 podcast;
    final AudioItem item;

    TrackInfoUpdater2(final Podcast17077 podcast, final AudioItem item) {
        this.podcast = podcast;

        this.item = item;
            }
    
    @Override
	public final void run() {
        podcast.removeDialog(3);
        podcast.hideRefreshProgress();

        podcast.clearTrackInfoTask();

        podcast.trackInfoTitle = item.getTitle();
        // The other fields are blanked so that values left by a previous item aren't shown in the
        // dialog.
        podcast.trackInfoArtist = "";
        podcast.trackInfoAlbum = "";
        podcast.trackInfoYear = "";
        podcast.trackInfoShoutcast = "";
        podcast.trackInfoDescription = item.getDescription();
        podcast.resetTrackInfoScroll();
        // Set before showDialog(2), as in TrackInfoCallback5; the dialog's OK and cancel listeners
        // reset it to false.
        podcast.showingTrackInfo = true;
        podcast.showDialog(2);
    }
}
