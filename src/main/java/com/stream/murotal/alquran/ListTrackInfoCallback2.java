package com.stream.murotal.alquran;

/**
 * Fills the track info fields from a fetched TrackInfo, then opens dialog 2.
 */
final class ListTrackInfoCallback2 implements TrackInfoListener {
    final Podcast17071 podcast;
    final AudioItem item;

    ListTrackInfoCallback2(Podcast17071 podcast17071, AudioItem audioItem) {
        this.podcast = podcast17071;
        this.item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        this.podcast.removeDialog(3);
        Podcast17071.clearTrackInfo(this.podcast);
        this.podcast.trackInfoTitle = this.item.getTitle();
        // A null trackInfo leaves artist, album and year blank rather than null. Title and
        // description always come from the item.
        if (trackInfo != null) {
            this.podcast.trackInfoArtist = trackInfo.getArtist();
            this.podcast.trackInfoAlbum = trackInfo.getAlbum();
            this.podcast.trackInfoYear = trackInfo.getYear();
        } else {
            this.podcast.trackInfoArtist = "";
            this.podcast.trackInfoAlbum = "";
            this.podcast.trackInfoYear = "";
        }
        this.podcast.trackInfoExtra = "";
        this.podcast.trackInfoDescription = this.item.getDescription();
        Podcast17071.updateTrackInfoViews(this.podcast);
        // Set before showDialog(2) so the flag is already true when the dialog is built.
        this.podcast.showingTrackInfo = true;
        Podcast17071.refreshTrackInfo(this.podcast);
        this.podcast.showDialog(2);
    }
}
