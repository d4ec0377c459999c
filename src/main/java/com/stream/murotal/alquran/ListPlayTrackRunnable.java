/*
 * Shows the track-info dialog for one item using only the item's title and description; artist,
 * album, year and shoutcast are set to empty strings. Dialog 3 and the refresh progress are
 * removed and clearTrackInfoTask is called first. The scroll position is then reset and
 * showingTrackInfo is set before dialog 2 is shown.
 */
package com.stream.murotal.alquran;

final class ListPlayTrackRunnable implements Runnable {
    final Podcast17071 podcast;
    final AudioItem item;

    ListPlayTrackRunnable(Podcast17071 podcast17071, AudioItem audioItem) {
        this.podcast = podcast17071;
        this.item = audioItem;
    }

    @Override
    public final void run() {
        this.podcast.removeDialog(3);
        this.podcast.hideRefreshProgress();
        this.podcast.clearTrackInfoTask();
        this.podcast.trackInfoTitle = this.item.getTitle();
        this.podcast.trackInfoArtist = "";
        this.podcast.trackInfoAlbum = "";
        this.podcast.trackInfoYear = "";
        this.podcast.trackInfoShoutcast = "";
        this.podcast.trackInfoDescription = this.item.getDescription();
        this.podcast.resetTrackInfoScrollY();
        this.podcast.showingTrackInfo = true;
        this.podcast.showDialog(2);
    }
}
