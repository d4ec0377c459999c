/*
 * Shows dialog 2 for an item without fetched details. It removes dialog 3, hides the progress
 * indicator and drops the pending task, then fills the fields from the item's title and
 * description and leaves the rest empty.
 */
package com.stream.murotal.alquran;

final class PlaylistInfoRunnable implements Runnable {
    final Podcast17063 podcast;
    final AudioItem item;

    PlaylistInfoRunnable(final Podcast17063 podcast, final AudioItem item) {
        this.podcast = podcast;
        this.item = item;
    }

    @Override
    public final void run() {
        podcast.removeDialog(3);
        podcast.hideRefreshProgress();
        podcast.trackInfoTask = null;
        podcast.pendingTrackItem = null;
        podcast.trackInfoTitle = item.getTitle();
        podcast.trackInfoArtist = "";
        podcast.trackInfoAlbum = "";
        podcast.trackInfoYear = "";
        podcast.trackInfoShoutcast = "";
        podcast.trackInfoDescription = item.getDescription();
        // 0 makes ScrollToRunnable scroll the dialog text back to its top.
        podcast.trackInfoScrollY = 0;

        podcast.showingTrackInfo = true;

        podcast.showDialog(2);
    }

}
