/*
 * Callback for a finished track info load. It closes dialog 3 and the refresh progress, copies the
 * item's title and description plus the loaded artist, album and year into the podcast's fields,
 * and shows dialog 2 from them.
 */
package com.stream.murotal.alquran;

/**
 * Listener that fills the track info fields from the loaded track info and shows the track info dialog.
 */
final class TrackInfoCallback5 implements TrackInfoListener {
    final Podcast17077 podcast;
    final AudioItem item;

    TrackInfoCallback5(final Podcast17077 podcast, final AudioItem item) {
        this.podcast = podcast;

        this.item = item;
            }
    @Override
    public final void onTrackInfo(final TrackInfo trackInfo) {
        podcast.removeDialog(3);
        podcast.hideRefreshProgress();
        podcast.trackInfoTitle = item.getTitle();
        // A null trackInfo still shows the dialog, with artist, album and year as empty strings.
        if (trackInfo != null) {
            podcast.trackInfoArtist = trackInfo.getArtist();
            podcast.trackInfoAlbum = trackInfo.getAlbum();
            podcast.trackInfoYear = trackInfo.getYear();
        } else {
            podcast.trackInfoArtist = "";
            podcast.trackInfoAlbum = "";
            podcast.trackInfoYear = "";
        }
        // The shoutcast field is always blanked here, so a value from an earlier item never
        // carries over.
        podcast.trackInfoShoutcast = "";
        podcast.trackInfoDescription = item.getDescription();
        podcast.resetTrackInfoScroll();
        podcast.showingTrackInfo = true;

        // The finished task is released before the dialog is requested.
        podcast.clearTrackInfoTask();
        podcast.showDialog(2);
    }
}
