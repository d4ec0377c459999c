/*
 * Receives fetched track info for one list item and shows it in dialog 2. Title and description
 * come from the item. Artist, album and year come from the TrackInfo, or are set to empty strings
 * when it is null, and shoutcast is always cleared. Dialog 3 and the refresh progress are removed
 * first, and clearTrackInfoTask is called only after the fields are set.
 */
package com.stream.murotal.alquran;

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
        this.podcast.hideRefreshProgress();
        this.podcast.trackInfoTitle = this.item.getTitle();
        if (trackInfo != null) {
            this.podcast.trackInfoArtist = trackInfo.getArtist();
            this.podcast.trackInfoAlbum = trackInfo.getAlbum();
            this.podcast.trackInfoYear = trackInfo.getYear();
        } else {
            this.podcast.trackInfoArtist = "";
            this.podcast.trackInfoAlbum = "";
            this.podcast.trackInfoYear = "";
        }
        this.podcast.trackInfoShoutcast = "";
        this.podcast.trackInfoDescription = this.item.getDescription();
        this.podcast.resetTrackInfoScrollY();
        this.podcast.showingTrackInfo = true;
        this.podcast.clearTrackInfoTask();
        this.podcast.showDialog(2);
    }
}
