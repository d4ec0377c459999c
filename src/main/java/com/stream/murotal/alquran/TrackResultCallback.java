/*
 * Fills the Podcast17059 track-info fields when lookup results arrive and shows dialog 2. Title
 * and description come from the item. Artist, album and year come from the result, or are blank
 * when it is null, and shoutcast is always blank.
 */
package com.stream.murotal.alquran;

final class TrackResultCallback implements TrackInfoListener {
    final Podcast17059 podcast;
    final AudioItem item;

    TrackResultCallback(Podcast17059 p, AudioItem i) {
        podcast = p;
        item = i;
    }

    @Override
    public final void onTrackInfo(TrackInfo info) {
        podcast.removeDialog(3);
        podcast.hideRefreshProgress();
        podcast.trackInfoTitle = item.getTitle();

        if (info != null) {
            podcast.trackInfoArtist = info.getArtist();
            podcast.trackInfoAlbum = info.getAlbum();
            podcast.trackInfoYear = info.getYear();
        } else {
            podcast.trackInfoArtist = "";
            podcast.trackInfoAlbum = "";
            podcast.trackInfoYear = "";
        }

        podcast.trackInfoShoutcast = "";
        podcast.trackInfoDescription = item.getDescription();
        podcast.updateTrackInfoView();
        podcast.showingTrackInfo = true;
        // resetTrackInfo runs after the view is filled and the flag set, just before the dialog is
        // shown.
        podcast.resetTrackInfo();
        podcast.showDialog(2);
    }
}
