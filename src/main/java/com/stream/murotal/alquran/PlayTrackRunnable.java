/*
 * Fills the track-info fields from one item alone: title and description are taken from it, and
 * artist, album, year and shoutcast are set to empty. Dialog 3 and the progress are removed and
 * clearTrackInfoTask is called first. The scroll position is reset and showingTrackInfo is set
 * just before dialog 2 opens.
 */
package com.stream.murotal.alquran;

final class PlayTrackRunnable implements Runnable {
    final Podcast17070 podcast;
    final AudioItem item;

    PlayTrackRunnable(Podcast17070 podcast17070, AudioItem audioItem) {
        this.podcast = podcast17070;
        this.item = audioItem;
    }

    @Override
    public final void run() {
        this.podcast.removeDialog(3);
        this.podcast.hideProgress();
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
