/*
 * Receives track info for one AudioItem and shows it in dialog 2 of Podcast17075. First it removes
 * dialog 3 and hides the refresh progress. Then it fills the track-info fields from the item and
 * the result, resets the scroll, clears the task and sets showingTrackInfo before the dialog
 * opens.
 */
package com.stream.murotal.alquran;

final class TrackInfoLoadListener implements TrackInfoListener {
    final AudioItem item;
    final Podcast17075 podcast;

    TrackInfoLoadListener(Podcast17075 podcast, AudioItem audioItem) {
        this.podcast = podcast;
        this.item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        this.podcast.removeDialog(3);
        this.podcast.hideRefreshProgress();
        this.podcast.trackInfoTitle = this.item.getTitle();
        // A null result leaves artist, album and year as empty strings, while title and
        // description still come from the item.
        if (trackInfo != null) {
            this.podcast.trackInfoArtist = trackInfo.getArtist();
            this.podcast.trackInfoAlbum = trackInfo.getAlbum();
            this.podcast.trackInfoYear = trackInfo.getYear();
        } else {
            this.podcast.trackInfoArtist = "";
            this.podcast.trackInfoAlbum = "";
            this.podcast.trackInfoYear = "";
        }
        // trackInfoShoutcast is emptied in both cases, so a value from an earlier load is not
        // shown.
        this.podcast.trackInfoShoutcast = "";
        this.podcast.trackInfoDescription = this.item.getDescription();
        this.podcast.resetTrackInfoScroll();
        this.podcast.showingTrackInfo = true;
        this.podcast.clearTrackInfoTask();
        this.podcast.showDialog(2);
    }
}
