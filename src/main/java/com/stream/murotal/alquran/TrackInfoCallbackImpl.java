/*
 * Receives looked-up track info for one AudioItem, copies it into Podcast17066's track info fields
 * and shows dialog 2 in place of dialog 3.
 */
package com.stream.murotal.alquran;

final class TrackInfoCallbackImpl
        implements TrackInfoListener {

    final Podcast17066 podcast;
    final AudioItem item;

    TrackInfoCallbackImpl(Podcast17066 podcast17066, AudioItem audioItem) {
        this.podcast = podcast17066;
        this.item = audioItem;
    }

    @Override
    public void onTrackInfo(TrackInfo trackInfo) {
        this.podcast.removeDialog(3);
        this.podcast.hideRefreshProgress();
        this.podcast.trackInfoTitle = this.item.getTitle();
        // A null result leaves artist, album and year as empty strings; the title and description
        // always come from the item.
        if (trackInfo != null) {
            this.podcast.trackInfoArtist = trackInfo.getArtist();
            this.podcast.trackInfoAlbum = trackInfo.getAlbum();
            this.podcast.trackInfoYear = trackInfo.getYear();
        } else {
            this.podcast.trackInfoArtist = "";
            this.podcast.trackInfoAlbum = "";
            this.podcast.trackInfoYear = "";
        }
        // Shoutcast text is always cleared on this path.
        this.podcast.trackInfoShoutcast = "";
        this.podcast.trackInfoDescription = this.item.getDescription();
        this.podcast.resetTrackInfoScroll();
        this.podcast.showingTrackInfo = true;
        // The task reference is cleared once its result is in, before the dialog opens.
        this.podcast.clearTrackInfoTask();
        this.podcast.showDialog(2);
    }
}
