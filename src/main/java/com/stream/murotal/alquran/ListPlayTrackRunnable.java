package com.stream.murotal.alquran;

/**
 * Shows dialog 2 with only the item's title and description. Artist, album, year and extra stay
 * blank.
 */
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
        Podcast17071.clearTrackInfo(this.podcast);
        Podcast17071.refreshTrackInfo(this.podcast);
        this.podcast.trackInfoTitle = this.item.getTitle();
        this.podcast.trackInfoArtist = "";
        this.podcast.trackInfoAlbum = "";
        this.podcast.trackInfoYear = "";
        this.podcast.trackInfoExtra = "";
        this.podcast.trackInfoDescription = this.item.getDescription();
        Podcast17071.updateTrackInfoViews(this.podcast);
        // As in ListTrackInfoCallback2, the flag is set before showDialog(2).
        this.podcast.showingTrackInfo = true;
        this.podcast.showDialog(2);
    }
}
