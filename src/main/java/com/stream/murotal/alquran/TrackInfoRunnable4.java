/*
 * Opens the track-info dialog for an item with no fetched details. Title and description come from
 * the item; artist, album, year and the shoutcast field are emptied. The task is cleared and
 * dialog 2 opens after dialog 3 is removed.
 */
package com.stream.murotal.alquran;

final class TrackInfoRunnable4 implements Runnable {
    final AudioItem item;
    final Podcast17075 podcast;

    TrackInfoRunnable4(Podcast17075 podcast, AudioItem audioItem) {
        this.podcast = podcast;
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
        this.podcast.resetTrackInfoScroll();
        this.podcast.showingTrackInfo = true;
        this.podcast.showDialog(2);
    }
}
