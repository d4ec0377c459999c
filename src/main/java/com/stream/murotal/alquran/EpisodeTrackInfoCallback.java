/*
 * Callback that receives track info for one item on Podcast17068. It removes dialog 3, hides the
 * refresh progress, fills the trackInfo fields from the item and the result, and opens dialog 2.
 */
package com.stream.murotal.alquran;

final class EpisodeTrackInfoCallback implements TrackInfoListener {
    final Podcast17068 podcast;
    final AudioItem item;

    EpisodeTrackInfoCallback(Podcast17068 paramPodcast17068, AudioItem paramAudioItem) {
        this.podcast = paramPodcast17068;
        this.item = paramAudioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo paramTrackInfo) {
        Podcast17068 localPodcast17068 = this.podcast;
        // Dialog 3 is removed before dialog 2 is opened below.
        localPodcast17068.removeDialog(3);
        this.podcast.hideRefreshProgress();
        this.podcast.trackInfoTitle = this.item.getTitle();
        // A null result blanks artist, album and year, so values from an earlier track are not
        // kept.
        if (paramTrackInfo != null) {
            this.podcast.trackInfoArtist = paramTrackInfo.getArtist();
            this.podcast.trackInfoAlbum = paramTrackInfo.getAlbum();
            this.podcast.trackInfoYear = paramTrackInfo.getYear();
        } else {
            this.podcast.trackInfoArtist = "";
            this.podcast.trackInfoAlbum = "";
            this.podcast.trackInfoYear = "";
        }
        // The shoutcast field is always blank on this path.
        this.podcast.trackInfoShoutcast = "";
        this.podcast.trackInfoDescription = this.item.getDescription();
        this.podcast.resetTrackInfoScroll();
        // The flag is set before clearTrackInfoTask and showDialog(2) run, so both see it as true.
        this.podcast.showingTrackInfo = true;
        this.podcast.clearTrackInfoTask();
        this.podcast.showDialog(2);
    }
}
