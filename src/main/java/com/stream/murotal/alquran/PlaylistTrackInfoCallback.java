/*
 * Callback that receives track info for one item on Podcast17069. It removes dialog 3, hides the
 * refresh progress, fills the trackInfo fields from the item and the result, and opens dialog 2.
 * This matches EpisodeTrackInfoCallback step for step.
 */
package com.stream.murotal.alquran;

final class PlaylistTrackInfoCallback implements TrackInfoListener {
    final Podcast17069 podcast;
    final AudioItem item;


    PlaylistTrackInfoCallback(Podcast17069 paramPodcast17069, AudioItem paramAudioItem) {
        this.podcast = paramPodcast17069;
        this.item = paramAudioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo paramTrackInfo) {
        this.podcast.removeDialog(3);
        this.podcast.hideRefreshProgress();
        this.podcast.trackInfoTitle = this.item.getTitle();
        // A null result blanks artist, album and year, so stale values from an earlier item do not
        // show.
        if (paramTrackInfo != null) {
            this.podcast.trackInfoArtist = paramTrackInfo.getArtist();
            this.podcast.trackInfoAlbum = paramTrackInfo.getAlbum();
            this.podcast.trackInfoYear = paramTrackInfo.getYear();
        } else {
            this.podcast.trackInfoArtist = "";
            this.podcast.trackInfoAlbum = "";
            this.podcast.trackInfoYear = "";
        }
        // The shoutcast field is blank on every call.
        this.podcast.trackInfoShoutcast = "";

        this.podcast.trackInfoDescription = this.item.getDescription();
        this.podcast.resetTrackInfoScroll();
        // The flag is set before clearTrackInfoTask and showDialog(2) run, so both see it as true.
        this.podcast.showingTrackInfo = true;
        this.podcast.clearTrackInfoTask();
        this.podcast.showDialog(2);
    }
}
