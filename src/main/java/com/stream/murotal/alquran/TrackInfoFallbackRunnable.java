/*
 * Opens dialog 2 showing only the item's own title and description, without waiting for track
 * details. Before that it removes dialog 3, hides the progress indicator and clears the pending
 * task. Artist, album, year and shoutcast are set to empty strings.
 */
package com.stream.murotal.alquran;

final class TrackInfoFallbackRunnable
implements Runnable {
    final Podcast17061 podcast;
    final AudioItem item;

    TrackInfoFallbackRunnable(Podcast17061 podcast, AudioItem audioItem) {
        this.podcast = podcast;
        this.item = audioItem;
    }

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
        this.podcast.resetTrackInfoScroll();
        this.podcast.showingTrackInfo = true;
        this.podcast.showDialog(2);
    }
}
